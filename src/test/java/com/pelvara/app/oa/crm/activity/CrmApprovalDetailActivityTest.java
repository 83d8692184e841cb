package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrmApprovalDetailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Submits a deal approval from the contract's add menu; the company's only member approves.
     */
    private long submitDeal(long contract) {
        Activity list = Crm.open("wbg://crm/contract");
        Crm.awaitShown(list, "2024年度供货合同");
        Crm.tap(list.getWindow().getDecorView(), "2024年度供货合同");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(detail, "星河贸易有限公司");
        Crm.awaitLoaded();
        detail.findViewById(R.id.fab).performClick();
        // tv_add_deal is the add-menu entry that must start CreateCrmApprovalActivity.
        Crm.tapInPopup(R.id.tv_add_deal);
        Activity form = StandIn.open(StandIn.startedBy(detail));
        assertEquals(CreateCrmApprovalActivity.class, form.getClass());
        // The form is submitted only after the approver's name is shown, so it does not go out
        // before the approver has loaded.
        Crm.awaitShown(form, "王小明");
        ((CrmCustomEditText) form.findViewById(R.id.et_description)).getEditText().setText("首付款已到账");
        Screen.tap(form, R.id.tv_right);
        StandIn.await("the submit", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The approval is looked up by contractId, so this expects the contract to have one deal
        // approval. Its id is returned as a long.
        return standIn.server().find("dealApprovals", "contractId", String.valueOf(contract)).get("id").getAsLong();
    }

    @Test
    public void aDealApprovalSubmittedFromTheContractIsPassedAndTheCustomerCountsAsWon() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 80000);
        long approval = submitDeal(contract);
        JsonObject saved = standIn.server().find("dealApprovals", "contractId", String.valueOf(contract));
        // The stored approval must be of type DEAL, tied to the contract's customer, with the
        // signed-in user as approver, and start at status 0.
        assertEquals("DEAL", saved.get("approvalType").getAsString());
        assertEquals(String.valueOf(customer), saved.get("customerId").getAsString());
        assertEquals(standIn.me().get("id").getAsString(), saved.get("approvedById").getAsString());
        assertEquals(0, saved.get("status").getAsInt());

        Activity list = Crm.open("wbg://crm/todo/approval");
        Crm.awaitShown(list, "星河贸易有限公司");
        Crm.tap(list.getWindow().getDecorView(), "星河贸易有限公司");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(detail, "首付款已到账");
        // The approval is passed by clicking layout_pass_approval on the detail opened from the
        // to-do list. Success shows the 操作成功 toast.
        detail.findViewById(R.id.layout_pass_approval).performClick();

        StandIn.await("the pass", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Passing sets the approval's status to 1 and the customer's dealStatus to 1, which the
        // test's name treats as a won customer.
        assertEquals(1, standIn.server().find("dealApprovals", "id", String.valueOf(approval)).get("status").getAsInt());
        assertEquals(1, standIn.server().find("customers", "id", String.valueOf(customer)).get("dealStatus").getAsInt());
    }
}
