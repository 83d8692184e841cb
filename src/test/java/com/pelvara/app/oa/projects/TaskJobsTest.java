package com.pelvara.app.oa.projects;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The task jobs from the app's start: creating a task, the task home and lists, and one task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh rule, and signIn
     * resets server and me before it.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private StandInServer server;
    /**
     * The signed-in user's record: its orgId and id fill every seeded task and the principals the
     * create test expects.
     */
    private JsonObject me;

    @Before
    public void signIn() throws Exception {
        // Signing in comes first; server and me are only read from the rule after it.
        standIn.signIn();
        server = standIn.server();
        me = standIn.me();
    }

    /**
     * An open task led by the signed-in user, as its creation on the stand-in leaves it.
     */
    private JsonObject task(String title) {
        // Fields follow a task just made by its owner: status "0" (open), no completions, an empty
        // scope and the user as sole principal. The dueDate is createdAt plus 3600000 ms, one hour
        // ahead, so the task counts as neither completed nor overdue. The object insert returns is
        // what the tests keep and edit.
        JsonObject task = new JsonObject();
        task.addProperty("orgId", StandInServer.str(me, "orgId"));
        task.addProperty("title", title);
        task.addProperty("content", "");
        task.addProperty("status", "0");
        task.addProperty("priority", 0);
        JsonArray principals = new JsonArray();
        // Parsed to a long so the array holds a number, not a string; this matches the "[id]" text
        // the create test compares against.
        principals.add(new JsonPrimitive(Long.parseLong(StandInServer.str(me, "id"))));
        task.add("principals", principals);
        task.add("completed", new JsonArray());
        task.add("scope", new JsonArray());
        task.addProperty("createdById", StandInServer.str(me, "id"));
        task.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        task.addProperty("dueDate", String.valueOf(System.currentTimeMillis() + 3600000L));
        return server.insert("tasks", task);
    }

    @Test
    public void aTaskIsCreated() {
        TaskActivity create = (TaskActivity) StandIn.open(link("wbg://task/create"));
        ((EditText) create.findViewById(R.id.task_title)).setText("整理需求文档");
        Screen.tap(create, R.id.send);
        // Polled, because the record reaches the server only after the send tap has returned; the
        // typed title is the key it is found by.
        StandIn.await("the new task", () -> server.find("tasks", "title", "整理需求文档") != null);
        JsonObject task = server.find("tasks", "title", "整理需求文档");
        // The creator ends up as the only principal: for an id of "42" the array's JSON text must
        // be exactly [42].
        assertEquals("[" + StandInServer.str(me, "id") + "]", task.get("principals").toString());
        StandIn.await("the screen to close", create::isFinishing);
    }

    @Test
    public void aTaskWithoutTitleIsNotSent() {
        TaskActivity create = (TaskActivity) StandIn.open(link("wbg://task/create"));
        Screen.tap(create, R.id.send);
        // With an empty title the screen stops before any request. It shows the contract_toast
        // format filled with the task_name string, and no create call is logged.
        assertEquals(create.getString(R.string.contract_toast, create.getString(R.string.task_name)),
                ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "project/projects/tasks/create"));
    }

    @Test
    public void theTaskHomeCountsAndListsMyTasks() {
        task("整理需求文档");
        TaskHomeActivity home = (TaskHomeActivity) StandIn.open(link("wbg://task/list"));
        TextView all = home.findViewById(R.id.task_all_count);
        // One seeded task, so the all-tasks count must read "1"; contentEquals compares against
        // the view's CharSequence.
        StandIn.await("the counts", () -> "1".contentEquals(all.getText()));
        home.findViewById(R.id.task_home_all).performClick();
        // The list is the activity the home screen started on the tap, taken from
        // StandIn.startedBy rather than from a link.
        TaskListNActivity lists = (TaskListNActivity) StandIn.open(StandIn.startedBy(home));
        RecyclerView list = lists.findViewById(R.id.pull_refresh_list);
        StandIn.await("my tasks", () -> ProjectsFixture.rows(list).contains("整理需求文档"));
    }

    @Test
    public void aTaskIsOpenedAndCompleted() {
        JsonObject task = task("整理需求文档");
        TaskDetailActivity detail = (TaskDetailActivity) StandIn.open(
                link("wbg://task/detail?id=" + StandInServer.str(task, "id")));
        TextView title = detail.findViewById(R.id.tv_title);
        StandIn.await("the task", () -> "整理需求文档".contentEquals(title.getText()));
        Button status = detail.findViewById(R.id.btn_task_status);
        // An open task (status "0") shows the complete action on its status button.
        assertEquals(detail.getString(R.string.task_complete), status.getText().toString());

        status.performClick();
        // Completion is read from the seeded object, whose status must become "2"; only after that
        // does the button turn to reopen.
        StandIn.await("the completion", () -> "2".equals(StandInServer.str(task, "status")));
        StandIn.await("the button", () -> detail.getString(R.string.task_reopen).contentEquals(status.getText()));
    }
    @Test
    public void aReminderIsSetOnATaskAndListedWhenItsRemindersReopen() {
        JsonObject task = task("整理需求文档");
        TaskDetailActivity detail = (TaskDetailActivity) StandIn.open(
                link("wbg://task/detail?id=" + StandInServer.str(task, "id")));
        StandIn.await("the task", () -> "整理需求文档".contentEquals(((TextView) detail.findViewById(R.id.tv_title)).getText()));
        detail.findViewById(R.id.item_clock).performClick();
        TaskRemindActivity reminders = (TaskRemindActivity) StandIn.open(StandIn.startedBy(detail));
        // Replies are drained before the create tap, so the reminders page has loaded its list
        // first.
        StandIn.awaitReplies();
        reminders.findViewById(R.id.create_remind).performClick();
        // the picker opens on its reminders: one day ahead
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Screen.tap(reminders, R.id.send);
        StandIn.await("the page to close", reminders::isFinishing);
        // The clock row's texts must hold "1\n", the count of the one reminder just saved, on its
        // own line.
        StandIn.await("the count", () -> ProjectsFixture.texts(detail.findViewById(R.id.item_clock)).contains("1\n"));

        // reopened as the row does (a second tap within 600 ms of the first is ignored)
        TaskRemindActivity.startAction(detail, StandInServer.str(task, "id"));
        TaskRemindActivity again = (TaskRemindActivity) StandIn.open(StandIn.startedBy(detail));
        // The expected row text is task_remind_text filled with "1" plus the day_unit string, the
        // one-day reminder the picker's default gave.
        String oneDay = again.getString(R.string.task_remind_text, "1" + again.getString(R.string.day_unit));
        StandIn.await("the reminder", () -> ProjectsFixture.texts(again.findViewById(R.id.task_remind_container)).contains(oneDay));
    }

    @Test
    public void theWeeksStatementCountsMyTasks() {
        JsonObject late = task("整理需求文档");
        // The dueDate is moved after insertion to one minute in the past (now minus 60000 ms). The
        // statement should then count 1 created, 0 completed and 1 overdue.
        late.addProperty("dueDate", String.valueOf(System.currentTimeMillis() - 60000L));
        TaskHomeActivity home = (TaskHomeActivity) StandIn.open(link("wbg://task/list"));
        home.findViewById(R.id.task_home_report).performClick();
        TaskReportActivity report = (TaskReportActivity) StandIn.open(StandIn.startedBy(home));
        TextView created = report.findViewById(R.id.createTask);
        // Created is awaited first because the statement loads in one reply; the completed and
        // overdue checks then read the same loaded screen.
        StandIn.await("the statement", () -> "1".contentEquals(created.getText()));
        assertEquals("0", ((TextView) report.findViewById(R.id.completeTask)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.delayTask)).getText().toString());
        RecyclerView list = report.findViewById(R.id.pull_refresh_list);
        assertTrue(ProjectsFixture.rows(list).contains("整理需求文档"));
    }
    @Test
    public void aProjectsStatisticsSumUpItsTasks() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        JsonObject late = task("整理需求文档");
        // Linking the task to the project and backdating it by 60000 ms gives the summary 0
        // completed, 1 new and 1 overdue, the numbers in the sentence below.
        late.addProperty("projectId", StandInServer.str(project, "id"));
        late.addProperty("dueDate", String.valueOf(System.currentTimeMillis() - 60000L));
        ProjectStatisticalActivity statistics = (ProjectStatisticalActivity) StandIn.open(
                link("wbg://project/statistic?projectId=" + StandInServer.str(project, "id")));
        TextView summary = statistics.findViewById(R.id.project_statistic_txt);
        StandIn.await("the statistics", () -> summary.getText().length() > 0);
        assertEquals("完成了0个任务，新增1个任务，有1个任务变为逾期。", summary.getText().toString());
    }

    @Test
    public void theCompletionAndOverdueChartsAreForwardedEachAsItself() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        ProjectStatisticalActivity statistics = (ProjectStatisticalActivity) StandIn.open(
                link("wbg://project/statistic?projectId=" + StandInServer.str(project, "id")));
        TextView summary = statistics.findViewById(R.id.project_statistic_txt);
        StandIn.await("the statistics", () -> summary.getText().length() > 0);
        // The share item is only awaited as visible, and tapped after it shows up, once the
        // statistics have loaded.
        StandIn.await("the share", () -> Screen.menu(statistics).findItem(R.id.action_share).isVisible());
        Screen.tap(statistics, R.id.action_share);
        // The completion box is ticked before the overdue box, and the forward body's linkViews
        // must then be exactly [0,1], one index for each chart.
        statistics.findViewById(R.id.cbTaskCompletion).performClick();
        statistics.findViewById(R.id.cbOverdueRate).performClick();
        statistics.findViewById(R.id.ok_btn).performClick();
        StandIn.await("the forward", () -> server.lastCall("POST", "project/projects/forward/link") != null);
        assertEquals("[0,1]", server.lastCall("POST", "project/projects/forward/link").json().get("linkViews").toString());
    }
}
