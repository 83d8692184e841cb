/*
 * Tests the assistant screen that opens after an outdoor sign-in at a customer. visitedCustomer
 * signs in, fixes the device location and place names, and creates the customer to visit.
 * winCustomer creates another customer with a follow-up and a contract, then creates and passes
 * its deal approval through the API. signInAt opens the visited customer's detail, sends an
 * outdoor sign-in and accepts the dialog offering to mark the customer's place. The tests check
 * the nearby-customer hint, the stored place and the success stories, including a 有帮助 choice that
 * persists.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Device;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.PlaceNames;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceNames.class)
public class IntelligentAssistantActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void freshProcess() {
        // FreshField.reset runs before each test, ahead of any sign-in or screen.
        FreshField.reset();
    }

    @Test
    public void signingInAtACustomerRecommendsTheOtherCustomersNearbyAndTheWonCustomersStories() throws Exception {
        long visited = visitedCustomer();
        Crm.customerAt("远山科技", 31.2504, 121.4737, "北京东路1号");
        winCustomer();

        Activity assistant = signInAt(visited);
        assertEquals(IntelligentAssistantActivity.class, assistant.getClass());
        Crm.awaitShown(assistant, "远山科技");
        // The other located customer is 0.02 degrees of latitude north at the same longitude; 0.02
        // × about 111.2 km per degree ≈ 2.22 km, inside 5 km, so the hint counts one customer.
        assertEquals("附近5公里内有1名客户，其中最近的客户距你2.22km，可以顺路做个拜访哦。",
                ((TextView) assistant.findViewById(R.id.tv_nearby_customer_hint)).getText().toString());
        String place = standIn.server().find("customers", "id", String.valueOf(visited)).get("place").getAsString();
        // Accepting the dialog in signInAt stored the sign-in address as the visited customer's
        // place.
        assertTrue(place, place.contains("人民大道200号"));

        // The success stories entry is found by the text of its string resource.
        Crm.tap(assistant.getWindow().getDecorView(), assistant.getString(R.string.crm_assistant_success_exp));
        Activity stories = StandIn.open(StandIn.startedBy(assistant));
        Crm.awaitShown(stories, "试用三个月后签约");
        assertEquals("跟进记录", ((TextView) stories.findViewById(R.id.tv_title)).getText().toString());

        // 有帮助 is kept: the story opened again shows it chosen
        stories.findViewById(R.id.btn_get).performClick();
        // The like request is awaited on the server, and awaitLoaded lets pending loads end before
        // the stories screen is closed.
        StandIn.await("the like sent", () -> standIn.server().lastCall("POST", "rush/api/like/set") != null);
        Crm.awaitLoaded();
        stories.finish();
        // a pause as between two taps of a person: the panel ignores a tap within 600 ms of the last
        Thread.sleep(700);
        Crm.tap(assistant.getWindow().getDecorView(), assistant.getString(R.string.crm_assistant_success_exp));
        Activity again = StandIn.open(StandIn.startedBy(assistant));
        Crm.awaitShown(again, "试用三个月后签约");
        // The choice is read back from the btn_get background: being created from icon_get_press
        // marks 有帮助 chosen.
        StandIn.await("有帮助 chosen", () -> Shadows.shadowOf(again.findViewById(R.id.btn_get).getBackground())
                .getCreatedFromResId() == R.drawable.icon_get_press);
    }

    @Test
    public void signingInWhereOnlyAWonCustomersStoryIsFoundRecommendsTheStory() throws Exception {
        long visited = visitedCustomer();
        winCustomer();

        Activity assistant = signInAt(visited);
        assertEquals(IntelligentAssistantActivity.class, assistant.getClass());
        // Without any nearby customer the assistant still opens and offers the won customer's
        // story.
        Crm.tap(assistant.getWindow().getDecorView(), assistant.getString(R.string.crm_assistant_success_exp));
        Crm.awaitShown(StandIn.open(StandIn.startedBy(assistant)), "试用三个月后签约");
    }

    /** The user signed in on a phone at 人民大道200号, where the customer to visit is; returns its id. */
    private long visitedCustomer() throws Exception {
        Crm.signIn(standIn);
        Device.fix(31.2304, 121.4737);
        PlaceNames.set("上海市", "上海市", "黄浦区", "人民大道200号");
        return Crm.customer("星河贸易有限公司", "");
    }

    /** A customer won: its deal passed by the approver, the user, from the web. */
    private void winCustomer() throws Exception {
        long won = Crm.customer("海岸物流", "");
        Crm.followUp(won, "试用三个月后签约");
        long contract = Crm.contract(won, "海岸物流年度合同", 50000);
        String token = com.pelvara.lib.account.model.Account.getInstance().getAccessToken();
        // The signed-in member is the approver, so the same token can process the approval; its id
        // is then looked up on the server by contract id.
        standIn.call(token, "POST", "customer/approval/deal/create", "{\"contractId\":" + contract + ",\"customerId\":" + won
                + ",\"approvedById\":" + standIn.me().get("id").getAsString() + "}");
        standIn.call(token, "POST", "customer/approval/deal/process", "{\"approvalId\":"
                + standIn.server().find("dealApprovals", "contractId", String.valueOf(contract)).get("id") + ",\"action\":\"PASS\"}");
    }

    /** Signs in outdoors at the customer, marks its place and returns the screen the sign-in starts. */
    private static Activity signInAt(long visited) {
        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + visited);
        Crm.awaitShown(detail, "星河贸易有限公司");
        detail.findViewById(R.id.fab).performClick();
        Crm.tapInPopup(R.id.view_add_outside);
        Activity enter = StandIn.open(StandIn.startedBy(detail));
        enter.findViewById(R.id.mOutDoor).performClick();
        Activity signIn = StandIn.open(StandIn.startedBy(enter));
        // The sign-in screen must show the shadowed address before the title is typed and the
        // sign-in sent.
        StandIn.await("the place", () -> Screen.shows(signIn, "人民大道200号"));
        ((TextView) signIn.findViewById(R.id.mTitleEdit)).setText("拜访星河贸易");
        Screen.tap(signIn, R.id.send);
        // Sending the sign-in raises a MaterialDialog offering to mark the customer's place;
        // clicking its positive button leads on to the screen returned here.
        StandIn.await("the offer to mark the customer's place", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return StandIn.open(StandIn.startedBy(signIn));
    }
}
