/*
 * Drives the task-creation screen under Robolectric to check that a linked record reaches the
 * saved task. A customer arrives in one of two ways: an AssociateEvent posted on the default
 * EventBus, or AssociateRouteManager.openTaskActivity. send() then types a title, taps send and
 * polls the server for the stored task, whose relate field must hold the customer id. picksShown()
 * follows a picker from the task list to the screen of picks made so far and reads its rows. The
 * last test inserts a task row straight on the server, picks it in TaskSelectActivity and listens
 * on the bus for the single event the OK tap posts.
 */
package com.pelvara.app.oa.associate;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.projects.TaskActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import server.StandInServer;

/**
 * Linked records: a record picked in a picker is attached to a new task, and a task started from
 * a record comes already linked to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssociateJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        // Read once after sign-in and then used by send() and aTaskIsPickedToLink() to poll and
        // seed the server.
        server = standIn.server();
    }

    private static AssociateData customer() {
        AssociateData customer = new AssociateData();
        // The id 501 is what the relate assertions search for in the saved task, and the title is
        // the text the linked-record layout must show.
        customer.id = "501";
        customer.title = "华东贸易";
        customer.type = RelateModel.RELATE_TYPE_CUSTOMER;
        return customer;
    }

    private JsonObject send(TaskActivity create, String title) {
        ((EditText) create.findViewById(R.id.task_title)).setText(title);
        Screen.tap(create, R.id.send);
        // Polls until the server holds a task with exactly this title, then looks it up again
        // because the await condition returns no value.
        StandIn.await("the new task", () -> server.find("tasks", "title", title) != null);
        return server.find("tasks", "title", title);
    }

    @Test
    public void aPickedCustomerIsAttachedToANewTask() {
        TaskActivity create = (TaskActivity) StandIn.open(link("wbg://task/create"));
        // what the customer picker posts when a customer is chosen
        CustomerAssociateType type = new CustomerAssociateType();
        // The customer is set on the type before posting, so the screen receives a type that
        // already carries its data.
        type.setData(customer());
        EventBus.getDefault().post(new AssociateEvent(type));
        assertTrue(ProjectsFixture.texts(create.findViewById(R.id.associate_layout)).contains("华东贸易"));

        JsonObject task = send(create, "回访客户");
        // The relate value doubles as the assertion message, so a failure prints what was actually
        // stored; contains("501") only checks that the id appears somewhere in its JSON text.
        assertTrue(task.get("relate").toString(), task.get("relate").toString().contains("501"));
    }

    @Test
    public void aTaskStartedFromACustomerIsLinkedToIt() {
        Activity host = StandIn.open(link("wbg://task/list"));
        RelateModel relate = new RelateModel();
        relate.customer = new ArrayList<>();
        relate.customer.add(customer());
        // The route manager starts an activity from host rather than returning one;
        // StandIn.startedBy picks up that intent so it can be opened as the creation screen.
        AssociateRouteManager.openTaskActivity(host, relate);
        TaskActivity create = (TaskActivity) StandIn.open(StandIn.startedBy(host));
        assertTrue(ProjectsFixture.texts(create.findViewById(R.id.associate_layout)).contains("华东贸易"));

        JsonObject task = send(create, "回访客户");
        assertTrue(task.get("relate").toString(), task.get("relate").toString().contains("501"));
    }
    /**
     * The rows of the picks that the picker of the type lists behind the view with the id.
     */
    private static String picksShown(AssociateType type, int showPicks) {
        Activity host = StandIn.open(link("wbg://task/list"));
        // Clicking the type with host starts the picker from the task list, and the next line
        // opens whatever intent that click started.
        type.onClick(host, type, true);
        Activity select = StandIn.open(StandIn.startedBy(host));
        // showPicks is the view on the picker that leads to the picks made so far. It differs per
        // type: layout_selection for customers and view_show_selected_contracts for contracts.
        // Both resulting screens are read through recycleView_customer_list.
        select.findViewById(showPicks).performClick();
        Activity shown = StandIn.open(StandIn.startedBy(select));
        return ProjectsFixture.rows((android.support.v7.widget.RecyclerView) shown.findViewById(R.id.recycleView_customer_list));
    }

    @Test
    public void theCustomersPickedSoFarAreShown() {
        CustomerAssociateType type = new CustomerAssociateType();
        type.setData(customer());
        assertTrue(picksShown(type, R.id.layout_selection).contains("华东贸易"));
    }

    @Test
    public void theContractsPickedSoFarAreShown() {
        AssociateData contract = new AssociateData();
        contract.id = "601";
        contract.title = "年度供货合同";
        contract.type = RelateModel.RELATE_TYPE_CONTRACT;
        ContractAssociateType type = new ContractAssociateType();
        type.setData(contract);
        assertTrue(picksShown(type, R.id.view_show_selected_contracts).contains("年度供货合同"));
    }

    /**
     * What a subscriber of the pickers hears.
     */
    public static class Picks {
        /**
         * Filled by onEvent in posting order and read only after the subscriber is unregistered.
         */
        final java.util.List<AssociateEvent> events = new ArrayList<>();

        /**
         * greenrobot EventBus finds this method through its onEvent naming convention, which is
         * why it is public and takes the event as its only argument.
         */
        public void onEvent(AssociateEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aTaskIsPickedToLink() {
        JsonObject me = standIn.me();
        JsonObject task = new JsonObject();
        // The row is tied to the signed-in user's organisation and lists that user as both
        // principal and creator, with status "0" and no completions, so it can appear in the
        // picker's list.
        task.addProperty("orgId", StandInServer.str(me, "orgId"));
        task.addProperty("title", "整理需求文档");
        task.addProperty("status", "0");
        com.google.gson.JsonArray principals = new com.google.gson.JsonArray();
        principals.add(Long.parseLong(StandInServer.str(me, "id")));
        task.add("principals", principals);
        task.add("completed", new com.google.gson.JsonArray());
        task.addProperty("createdById", StandInServer.str(me, "id"));
        task.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        server.insert("tasks", task);

        Activity host = StandIn.open(link("wbg://task/list"));
        com.pelvara.app.oa.associate.model.TaskAssociateType type = new com.pelvara.app.oa.associate.model.TaskAssociateType();
        type.onClick(host, type, true);
        com.pelvara.app.oa.projects.TaskSelectActivity select =
                (com.pelvara.app.oa.projects.TaskSelectActivity) StandIn.open(StandIn.startedBy(host));
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) select.findViewById(R.id.recycler_view);
        // Waits for the inserted task to be listed before clicking the list's first row.
        StandIn.await("my tasks", () -> ProjectsFixture.rows(list).contains("整理需求文档"));
        ProjectsFixture.clickRow(list, 0);
        Picks picks = new Picks();
        // Registered only around the OK tap so the list catches the event that tap posts; the
        // finally keeps the subscriber off the default bus even if the tap throws.
        EventBus.getDefault().register(picks);
        try {
            Screen.tap(select, R.id.ok);
        } finally {
            EventBus.getDefault().unregister(picks);
        }
        assertEquals(1, picks.events.size());
        // The single event must carry the picked task as its first data item, matched by the id
        // read from the inserted row.
        assertEquals(StandInServer.str(task, "id"), picks.events.get(0).getType().getData().get(0).id);
    }
}
