package com.pelvara.app.oa.associate;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.ProjectsFixture;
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
        server = standIn.server();
    }

    private static AssociateData customer() {
        AssociateData customer = new AssociateData();
        customer.id = "501";
        customer.title = "华东贸易";
        customer.type = RelateModel.RELATE_TYPE_CUSTOMER;
        return customer;
    }

    private JsonObject send(TaskActivity create, String title) {
        ((EditText) create.findViewById(R.id.task_title)).setText(title);
        shadowOf(create).clickMenuItem(R.id.send);
        StandIn.await("the new task", () -> server.find("tasks", "title", title) != null);
        return server.find("tasks", "title", title);
    }

    @Test
    public void aPickedCustomerIsAttachedToANewTask() {
        TaskActivity create = (TaskActivity) StandIn.open(link("wbg://task/create"));
        // what the customer picker posts when a customer is chosen
        CustomerAssociateType type = new CustomerAssociateType();
        type.setData(customer());
        EventBus.getDefault().post(new AssociateEvent(type));
        assertTrue(ProjectsFixture.texts(create.findViewById(R.id.associate_layout)).contains("华东贸易"));

        JsonObject task = send(create, "回访客户");
        assertTrue(task.get("relate").toString(), task.get("relate").toString().contains("501"));
    }

    @Test
    public void aTaskStartedFromACustomerIsLinkedToIt() {
        Activity host = StandIn.open(link("wbg://task/list"));
        RelateModel relate = new RelateModel();
        relate.customer = new ArrayList<>();
        relate.customer.add(customer());
        AssociateRouteManager.openTaskActivity(host, relate);
        TaskActivity create = (TaskActivity) StandIn.open(StandIn.startedBy(host));
        assertTrue(ProjectsFixture.texts(create.findViewById(R.id.associate_layout)).contains("华东贸易"));

        JsonObject task = send(create, "回访客户");
        assertTrue(task.get("relate").toString(), task.get("relate").toString().contains("501"));
    }
}
