/*
 * Drives the customer detail screen into its joint follow-up screen, adds a colleague there
 * through the address book, then hands the customer to that colleague while keeping the signed-in
 * user as a joint follower. Each step opens the next screen from the intent the previous screen
 * started. After each step the test checks both what the screen shows and the customer record the
 * StandIn server has stored.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JointPeopleActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aColleagueJoinsTheFollowUpAndThenTakesTheCustomerOver() throws Exception {
        Crm.signIn(standIn);
        // join returns the colleague's id, which the stored joint and owner fields are later
        // compared against.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        long customer = Crm.customer("星河贸易有限公司", "");

        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + customer);
        Crm.awaitShown(detail, "星河贸易有限公司");
        detail.findViewById(R.id.ll_customer_joint).performClick();
        Activity joint = StandIn.open(StandIn.startedBy(detail));
        Crm.awaitShown(joint, StandIn.NAME);
        StandIn.await("the title", () -> "联合跟进人(1人)".contentEquals(joint.getTitle()));

        GridView grid = joint.findViewById(R.id.users_grid);
        // Clicking the grid's first cell starts the address book, which is then opened from the
        // intent the joint screen launched.
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity book = StandIn.open(StandIn.startedBy(joint));
        Colleagues.pick(book, "李雷");
        book.findViewById(R.id.mSelectOk).performClick();
        Crm.awaitShown(joint, "李雷");
        // The count in the title goes from one person to two once the pick is saved.
        assertEquals("联合跟进人(2人)", joint.getTitle().toString());
        JsonObject saved = standIn.server().find("customers", "id", String.valueOf(customer));
        assertEquals("[" + li + "]", saved.get("joint").toString());

        joint.findViewById(R.id.btn_edit).performClick();
        Activity owner = StandIn.open(StandIn.startedBy(joint));
        Colleagues.pick(owner, "李雷");
        // Ticking cb_add_joint before confirming keeps the previous owner as a joint follower,
        // which is why the joint list ends up holding only the signed-in user's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_add_joint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        StandIn.await("the change", () -> "负责人变更成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful owner change closes the joint screen.
        assertTrue(joint.isFinishing());
        assertEquals(li, saved.get("owner").getAsString());
        assertEquals("[" + standIn.me().get("id").getAsString() + "]", saved.get("joint").toString());
    }
}
