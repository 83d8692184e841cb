package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.app.oa.work.adapter.TaskAndApprovalAdaper;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The workbench's share of the tasks, from the app's start: the classic workbench's tasks and HR
 * reminders, and the card workbench's task statement.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTasksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * An open task of the signed-in user, made on another of his clients, overdue by a minute.
     */
    private void task(JsonObject me, String title) {
        JsonObject task = new JsonObject();
        task.addProperty("orgId", StandInServer.str(me, "orgId"));
        task.addProperty("title", title);
        task.addProperty("status", "0");
        task.add("principals", new JsonParser().parse("[" + StandInServer.str(me, "id") + "]"));
        task.add("completed", new JsonParser().parse("[]"));
        task.add("scope", new JsonParser().parse("[]"));
        task.addProperty("createdById", StandInServer.str(me, "id"));
        task.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        task.addProperty("dueDate", String.valueOf(System.currentTimeMillis() - 60000L));
        standIn.server().insert("tasks", task);
    }

    @Test
    public void theClassicWorkbenchShowsMyTasksAndHrReminders() throws Exception {
        android.content.Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        JsonObject me = standIn.me();
        task(me, "整理需求文档");
        // HR's reminder of the administrator that a member's probation ends
        JsonObject remind = new JsonObject();
        remind.addProperty("orgId", StandInServer.str(me, "orgId"));
        remind.addProperty("remindType", 1);
        remind.addProperty("status", 1);
        remind.addProperty("receiveType", 2);
        remind.addProperty("remindUserId", StandInServer.str(me, "id"));
        remind.addProperty("remindUserRegularDate", System.currentTimeMillis());
        remind.addProperty("updateTime", System.currentTimeMillis());
        standIn.server().insert("hrmReminds", remind);

        Activity workbench = WorkActivityTest.workbench(StandIn.open(main));
        // the task list's rows (task_report_item_layout) lack the line view that its adapter hides
        // and shows: what the list holds is read from its adapter
        StandIn.await("the tasks", () -> workbench.findViewById(R.id.task_list) != null
                && ((ListView) workbench.findViewById(R.id.task_list)).getAdapter() != null);
        assertEquals("整理需求文档", ((TaskDetail) ((ListView) workbench.findViewById(R.id.task_list)).getAdapter().getItem(0)).title);
        StandIn.await("the reminders", () -> ProjectsFixture.rows((ListView) workbench.findViewById(R.id.hrm_list))
                .contains(StandIn.NAME + "员工转正日期为"));
    }

    @Test
    public void theCardWorkbenchsTaskCardCountsMyTasks() throws Exception {
        android.content.Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        task(standIn.me(), "整理需求文档");
        // the card workbench with its "my tasks" card, as the card settings save it
        String token = Account.getInstance().getAccessToken();
        standIn.call(token, "POST", "api/hp/wb/use/2", "{}");
        standIn.call(token, "POST", "api/hp/wb/card/2", "[{\"name\":\"我的任务\",\"type\":8,\"status\":1,\"orders\":1}]");

        Activity workbench = WorkActivityTest.workbench(StandIn.open(main));
        StandIn.await("the task card", () -> workbench.findViewById(R.id.llContainer) != null
                && ((ViewGroup) workbench.findViewById(R.id.llContainer)).getChildCount() == 1);
        RecyclerView counts = (RecyclerView) ((ViewGroup) workbench.findViewById(R.id.llContainer)).getChildAt(0).findViewById(R.id.recycler);
        // the card's header rows (adapter_schedule_title) lack their title view: what the card
        // holds is read from its adapter
        TaskAndApprovalAdaper card = (TaskAndApprovalAdaper) counts.getAdapter();
        StandIn.await("the open tasks", () -> card.getEntities() != null && card.getEntities().size() == 7
                && card.getEntities().get(1).getCount() == 1);
        assertEquals("已逾期", card.getEntities().get(2).getName());
        assertEquals(1, card.getEntities().get(2).getCount());
    }
}
