/*
 * Drives a project's task board through its screens against the server from StandIn and checks
 * both the screens and the rows and calls that the server records. Each test starts from the same
 * rows made in signIn: one project, two boards and one task of today on the first board. Moves are
 * made by building drag events by hand and sending them to a page. Menus, popups, dialogs and
 * pickers are reached through Robolectric's shadows and the intents each screen starts. The
 * assertions then read the inserted rows again, the server's last calls or its tables.
 */
package com.pelvara.app.oa.projects;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPager;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * A project's task board from the project's home: moving tasks and boards, batch edits and copies
 * of a board's tasks, the calendar's Gantt chart, its share link and its month view.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskBoardJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The rows the tests build on; tests read them again after the screen's requests, expecting
     * the server's changes to show in them.
     */
    private StandInServer server;
    private JsonObject me;
    private JsonObject project;
    private JsonObject todo;
    private JsonObject doing;
    private JsonObject task;

    /**
     * A project of two boards (待办, 进行中), a task of today on the first.
     */
    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        server = standIn.server();
        me = standIn.me();
        project = ProjectsFixture.project(server, me, "新产品研发");
        todo = board("待办", 0);
        doing = board("进行中", 1);
        task = new JsonObject();
        task.addProperty("orgId", StandInServer.str(me, "orgId"));
        task.addProperty("projectId", StandInServer.str(project, "id"));
        task.addProperty("boardId", StandInServer.str(todo, "id"));
        task.addProperty("title", "需求评审");
        task.addProperty("status", "0");
        JsonArray principals = new JsonArray();
        principals.add(new JsonPrimitive(Long.parseLong(StandInServer.str(me, "id"))));
        task.add("principals", principals);
        task.add("completed", new JsonArray());
        task.add("scope", new JsonArray());
        task.addProperty("createdById", StandInServer.str(me, "id"));
        // Today at 9 o'clock, keeping the current minutes: a start of 09:mm and a due date of
        // 09:mm plus 32,400,000 ms, which is 18:mm the same day. The task therefore falls on today
        // in the month view.
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 9);
        // Both dates are stored as strings of milliseconds, not as numbers.
        task.addProperty("startDate", String.valueOf(today.getTimeInMillis()));
        task.addProperty("dueDate", String.valueOf(today.getTimeInMillis() + 9 * 3600000L));
        server.insert("tasks", task);
    }

    /**
     * sequence orders the boards, 0 first. The drag test checks that these values get swapped.
     */
    private JsonObject board(String title, int sequence) {
        JsonObject board = new JsonObject();
        board.addProperty("projectId", StandInServer.str(project, "id"));
        board.addProperty("title", title);
        board.addProperty("sequence", sequence);
        return server.insert("boards", board);
    }

    /**
     * The board screen as the project's home opens it (its task board entry), with its boards shown.
     */
    private ProjectDetailActivity openBoards() {
        // The home's title only matches once the project has loaded, so the tap below comes after
        // the home has its data.
        ProjectHomeActivity home = (ProjectHomeActivity) StandIn.open(
                link("wbg://project/detail?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the project", () -> "新产品研发".contentEquals(home.getTitle()));
        home.findViewById(R.id.task_complete_layout).performClick();
        ProjectDetailActivity boards = (ProjectDetailActivity) StandIn.open(StandIn.startedBy(home));
        // Both pages must show their content, because the drags and menus below address pages by
        // position.
        StandIn.await("the boards", () -> ProjectsFixture.texts(page(boards, 1)).contains("进行中")
                && ProjectsFixture.texts(page(boards, 0)).contains("需求评审"));
        return boards;
    }

    /**
     * The draggable pager's first child holds one view per board. A blank view stands in for a
     * page that isn't there yet, so a wait sees empty text and polls again instead of failing on
     * null.
     */
    private static View page(ProjectDetailActivity boards, int position) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) boards.findViewById(R.id.draggable_view_pager)).getChildAt(0);
        return position < pages.getChildCount() ? pages.getChildAt(position) : new View(boards);
    }

    /**
     * Drops what a long press on the view began (the item of the page, or the page when item is -1)
     * on the page at the height y, as the system delivers a drag to it: its start, the drop there and its end.
     */
    private static void drag(View pressed, int fromPage, int item, View target, float y) throws Exception {
        // The long press starts the drag in the pager. The three events below are built by hand
        // and sent to the target, each with the same y.
        pressed.performLongClick();
        // DragState is the pager's private nested type for what is being dragged. It is made by
        // reflection from (page, item), where -1 means the whole page, and is passed as the
        // events' local state.
        java.lang.reflect.Constructor<?> state = Class.forName(DraggedViewPager.class.getName() + "$DragState")
                .getDeclaredConstructor(int.class, int.class);
        state.setAccessible(true);
        Object localState = state.newInstance(fromPage, item);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setY(y).setLocalState(localState).build());
        }
    }

    @Test
    public void tasksAndBoardsAreMovedByDragging() throws Exception {
        ProjectDetailActivity boards = openBoards();
        View taskRow = ((ViewGroup) page(boards, 0).findViewById(R.id.dvp_item_container)).getChildAt(0);
        // Moves the first task of the first board onto the top of the second board.
        drag(taskRow, 0, 0, page(boards, 1), 0);
        StandIn.await("the task on the other board", () -> StandInServer.str(doing, "id").equals(StandInServer.str(task, "boardId")));
        StandIn.await("the boards again", () -> ProjectsFixture.texts(page(boards, 1)).contains("需求评审"));

        // Drags the whole second board (item -1) onto the first, which should swap the two
        // sequences: 进行中 to 0 and 待办 to 1.
        drag(page(boards, 1), 1, -1, page(boards, 0), 0);
        StandIn.await("the board first", () -> "0".equals(StandInServer.str(doing, "sequence")));
        assertEquals("1", StandInServer.str(todo, "sequence"));
    }

    @Test
    public void aTaskDroppedOnTheThirdOfItsBoardGoesBeforeIt() throws Exception {
        // Two copies of the task, each with its id removed so that insert gives it a new one.
        // third ends up as the last copy, 接口联调, which is the board's third row.
        JsonObject third = null;
        for (String title : new String[]{"原型设计", "接口联调"}) {
            third = task.deepCopy();
            third.remove("id");
            third.addProperty("title", title);
            server.insert("tasks", third);
        }
        ProjectDetailActivity boards = openBoards();
        ViewGroup tasks = (ViewGroup) page(boards, 0).findViewById(R.id.dvp_item_container);
        StandIn.await("three tasks", () -> tasks.getChildCount() == 3);
        // y is the third row's top measured from the page's top; both come from screen positions.
        // Dropping the first task there should place it before the third, so the move call names
        // the third's id as destinationPositionNext.
        int[] pageAt = new int[2];
        int[] thirdAt = new int[2];
        page(boards, 0).getLocationOnScreen(pageAt);
        tasks.getChildAt(2).getLocationOnScreen(thirdAt);
        drag(tasks.getChildAt(0), 0, 0, page(boards, 0), thirdAt[1] - pageAt[1]);
        StandIn.await("the move", () -> server.lastCall("POST", "project/projects/tasks/move") != null);
        assertEquals(StandInServer.str(third, "id"),
                server.lastCall("POST", "project/projects/tasks/move").param("destinationPositionNext"));
    }

    @Test
    public void aBoardsTasksGetADueDateAndAreCopiedToAnotherBoard() {
        ProjectDetailActivity boards = openBoards();
        // The board's menu opens as a popup window, which is reached through the application's
        // shadow.
        page(boards, 0).findViewById(R.id.img_menu).performClick();
        View menu = shadowOf(boards.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.batch_modify_duedate).performClick();
        // Confirms the due-date dialog without changing it, then waits for the success toast. The
        // batch request's body only has to carry a millis value.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandIn.await("the due date", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastCall("PUT", "projects/tasks/batch/due").toString().contains("millis"));

        page(boards, 0).findViewById(R.id.img_menu).performClick();
        shadowOf(boards.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.batch_copy).performClick();
        CopyTaskActivity copy = (CopyTaskActivity) StandIn.open(StandIn.startedBy(boards));
        copy.findViewById(R.id.select_project_layout).performClick();
        TaskSelectProjectActivity projects = (TaskSelectProjectActivity) StandIn.open(StandIn.startedBy(copy));
        // Picking a project opens a second picker for its boards; the copy form shows the chosen
        // board's title.
        tap(projects, "新产品研发");
        TaskSelectProjectActivity boardPicker = (TaskSelectProjectActivity) StandIn.open(StandIn.startedBy(projects));
        tap(boardPicker, "进行中");
        assertEquals("进行中", ((android.widget.TextView) copy.findViewById(R.id.select_project_board)).getText().toString());
        Screen.tap(copy, R.id.action_create);
        // The copy is the only task on 进行中, since signIn puts the one task on 待办.
        StandIn.await("the copy", () -> server.findAll("tasks", "boardId", StandInServer.str(doing, "id")).size() == 1);
        assertEquals("需求评审", StandInServer.str(server.find("tasks", "boardId", StandInServer.str(doing, "id")), "title"));
        StandIn.await("the page to close", copy::isFinishing);
    }

    @Test
    public void aTaskPutOnABoardMakesTheBoardTheNextFormsRecentChoice() {
        // Creates a task through the create form, putting it on the board 进行中 of the project.
        TaskActivity create = (TaskActivity) StandIn.open(link("wbg://task/create"));
        ((android.widget.EditText) create.findViewById(R.id.task_title)).setText("编写测试用例");
        create.findViewById(R.id.select_project_layout).performClick();
        TaskSelectProjectActivity projects = (TaskSelectProjectActivity) StandIn.open(StandIn.startedBy(create));
        tap(projects, "新产品研发");
        TaskSelectProjectActivity boardPicker = (TaskSelectProjectActivity) StandIn.open(StandIn.startedBy(projects));
        tap(boardPicker, "进行中");
        Screen.tap(create, R.id.send);
        StandIn.await("the new task", () -> server.find("tasks", "title", "编写测试用例") != null);
        assertEquals(StandInServer.str(doing, "id"), StandInServer.str(server.find("tasks", "title", "编写测试用例"), "boardId"));

        TaskActivity next = (TaskActivity) StandIn.open(link("wbg://task/create"));
        next.findViewById(R.id.select_project_layout).performClick();
        TaskSelectProjectActivity again = (TaskSelectProjectActivity) StandIn.open(StandIn.startedBy(next));
        ListView list = again.findViewById(R.id.mListView);
        // The next form's picker must list, under the recent heading, the project and then the
        // board, each on its own line and in that order.
        StandIn.await("the recent board", () -> ProjectsFixture.rows(list).contains(
                again.getString(R.string.task_recent_project) + "\n新产品研发\n进行中\n"));
    }

    /**
     * Waits until some row shows the title, then builds each row anew from the adapter and clicks
     * the first one whose texts contain it. Nothing is clicked if no built row matches.
     */
    private static void tap(TaskSelectProjectActivity picker, String title) {
        ListView list = picker.findViewById(R.id.mListView);
        StandIn.await(title, () -> ProjectsFixture.rows(list).contains(title));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ProjectsFixture.texts(row).contains(title)) {
                row.performClick();
                return;
            }
        }
    }

    /**
     * The task bars that the chart lays out.
     */
    private static int bars(View view) {
        // Counts the Gantt bar views under the view, walking every child.
        if (view instanceof com.pelvara.app.oa.projects.view.GanttBarView) {
            return 1;
        }
        int bars = 0;
        if (view instanceof ViewGroup) {
            // The table is given a 720 by 1200 layout before its children are walked, so the count
            // covers the rows it lays out at that size.
            if (view instanceof com.pelvara.design.widget.table.TableFixHeaders) {
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 720, 1200);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bars += bars(((ViewGroup) view).getChildAt(i));
            }
        }
        return bars;
    }

    @Test
    public void theCalendarShowsTheGanttChartSharesItsLinkAndShowsTheMonth() {
        ProjectDetailActivity boards = openBoards();
        // The calendar item becomes visible only once the board screen has updated its menu. Its
        // click is on the item's action view.
        StandIn.await("the calendar", () -> Screen.menu(boards).findItem(R.id.item_calendar).isVisible());
        MenuItem calendarItem = Screen.menu(boards).findItem(R.id.item_calendar);
        MenuItemCompat.getActionView(calendarItem).performClick();
        ProjectCalendarActivity calendar = (ProjectCalendarActivity) StandIn.open(StandIn.startedBy(boards));
        View chart = calendar.findViewById(R.id.gantt_chart);
        // Exactly one bar is expected, for the one task.
        StandIn.await("the Gantt chart", () -> chart.isShown() && bars(chart) == 1);

        StandIn.await("the share", () -> Screen.menu(calendar).findItem(R.id.action_share).isVisible());
        Screen.tap(calendar, R.id.action_share);
        Intent share = StandIn.startedBy(calendar);
        assertEquals(WXForwardActivity.class.getName(), share.getComponent().getClassName());
        // The first row of projectLinks is the link the share made. The forwarded URL is the base
        // URL plus the calendar share path and that row's id.
        JsonObject link = server.table("projectLinks").get(0);
        assertEquals(NetConstants.baseUrl + "share/project/calendar?id=" + StandInServer.str(link, "id"),
                share.getStringExtra("forwardUrl"));
        assertEquals(StandInServer.str(project, "id"), StandInServer.str(link, "projectId"));

        calendar.findViewById(R.id.custom_title).performClick();
        ((ListView) shadowOf(calendar.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        // A one-element array lets the lambda hand back the fragment it finds.
        com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment[] month = new com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment[1];
        StandIn.await("the month view", () -> {
            for (android.support.v4.app.Fragment fragment : calendar.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment && fragment.isVisible()) {
                    month[0] = (com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment) fragment;
                }
            }
            return month[0] != null;
        });
        java.util.Calendar today = java.util.Calendar.getInstance();
        com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment shown = month[0];
        // getTasks takes the year, the zero-based Calendar month and the day of the month; today's
        // list should hold just the task.
        StandIn.await("today's task on the calendar", () -> shown.getTasks(today.get(java.util.Calendar.YEAR),
                today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH)).size() == 1);
        assertEquals("需求评审", shown.getTasks(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH),
                today.get(java.util.Calendar.DAY_OF_MONTH)).get(0).title);
    }

    @Test
    public void theCalendarMadeAnewInANewProcessShowsItsChartOnce() {
        ProjectDetailActivity boards = openBoards();
        StandIn.await("the calendar", () -> Screen.menu(boards).findItem(R.id.item_calendar).isVisible());
        MenuItemCompat.getActionView(Screen.menu(boards).findItem(R.id.item_calendar)).performClick();
        // Built with a controller so that the activity can be recreated in place.
        ActivityController<ProjectCalendarActivity> calendar = Robolectric.buildActivity(ProjectCalendarActivity.class, StandIn.startedBy(boards)).setup();
        App.putData("params", null); // a new process holds no hand-over values
        calendar.recreate();
        View chart = calendar.get().findViewById(R.id.gantt_chart);
        StandIn.await("the Gantt chart", () -> chart.isShown() && bars(chart) == 1);
        // After recreation the chart still shows one bar and the main content holds a single
        // child, not a second chart.
        assertEquals(1, ((ViewGroup) calendar.get().findViewById(R.id.main_content)).getChildCount());
    }
}
