package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.lanritor.contact.UserMeta;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContractDetailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openContract(String name) {
        // Opens the contract list, waits for the named contract and taps it. It fails unless the
        // started activity is ContractDetailActivity.
        Activity list = Crm.open("wbg://crm/contract");
        Crm.awaitShown(list, name);
        Crm.tap(list.getWindow().getDecorView(), name);
        Activity detail = StandIn.open(StandIn.startedBy(list));
        assertEquals(ContractDetailActivity.class, detail.getClass());
        return detail;
    }

    @Test
    public void aContractPaidTwentyNineOfAHundredShowsTwentyNinePercent() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 100);
        // The paid amount is written straight onto the stored contract, so the list computes
        // progress as 29 / 100 = 0.29, shown as 29.00%.
        standIn.server().find("contracts", "id", String.valueOf(contract)).addProperty("paidAmount", 29);

        Activity list = Crm.open("wbg://crm/contract");
        Crm.awaitShown(list, "2024年度供货合同");
        Crm.awaitShown(list, "29.00%");
    }

    @Test
    public void theCreateLinkSavesAContractWithTheCustomerPicked() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Activity link = Crm.open("wbg://crm/contract/create");
        // The create link starts the form rather than being the form, so the started intent is
        // opened and cast to CrmContractActivity.
        CrmContractActivity form = (CrmContractActivity) StandIn.open(StandIn.startedBy(link));
        ((CrmCustomEditText) form.findViewById(R.id.et_name)).getEditText().setText("2024年度供货合同");
        ((CrmCustomEditText) form.findViewById(R.id.et_amount)).getEditText().setText("80000");
        // The customer item opens a picker activity. A customer is chosen by tapping its name and
        // then confirming with ok.
        form.findViewById(R.id.item_customer).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(form));
        Crm.awaitShown(picker, "星河贸易有限公司");
        Crm.tap(picker.getWindow().getDecorView(), "星河贸易有限公司");
        Screen.tap(picker, R.id.ok);

        Screen.tap(form, R.id.tv_right);
        // Saving finishes the form. The stored contract is then found by name and must carry the
        // picked customer's id, compared as a string.
        StandIn.await("the form to close", form::isFinishing);
        JsonObject saved = standIn.server().find("contracts", "name", "2024年度供货合同");
        assertEquals(String.valueOf(customer), saved.get("customerId").getAsString());

        Activity detail = openContract("2024年度供货合同");
        Crm.awaitShown(detail, "星河贸易有限公司");
    }

    @Test
    public void aPaymentPlanIsAddedToTheContract() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 80000);
        Activity detail = openContract("2024年度供货合同");
        Crm.awaitShown(detail, "星河贸易有限公司");

        Crm.awaitLoaded();
        // The fab opens a popup menu whose entries start the add pages. awaitLoaded comes first so
        // the menu belongs to the loaded contract.
        detail.findViewById(R.id.fab).performClick();
        Crm.tapInPopup(R.id.tv_add_contract_plan);
        Activity plan = StandIn.open(StandIn.startedBy(detail));
        assertEquals(CrmPayPlanActivity.class, plan.getClass());
        ((CrmCustomEditText) plan.findViewById(R.id.et_should_get)).getEditText().setText("50000");
        Screen.tap(plan, R.id.tv_right);

        StandIn.await("the plan", () -> "新增回款计划成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = standIn.server().find("contractPlans", "contractId", String.valueOf(contract));
        // The new plan must be stage 1 with receivable 50000 and the signed-in user as owner. On
        // the detail, 50000 is shown as 5.00万.
        assertEquals(1, saved.get("stage").getAsInt());
        assertEquals(50000, saved.get("receivable").getAsDouble(), 0.001);
        assertEquals(standIn.me().get("id").getAsString(), saved.get("owner").getAsString());
        Crm.awaitShown(detail, "5.00万");
    }

    @Test
    public void aPlanOfStageThirtyOneIsNotSent() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 80000);
        // The form is built with 30 as the last argument. Per the test's name this makes the new
        // plan the thirty-first stage, so saving must give the 1-30 range toast and record no plan
        // create call.
        Activity plan = StandIn.open(CrmPayPlanActivity.buildIntent(com.pelvara.lib.sdk.utils.App.context,
                contract, "星河贸易有限公司", 30));
        ((CrmCustomEditText) plan.findViewById(R.id.et_should_get)).getEditText().setText("50000");
        Screen.tap(plan, R.id.tv_right);

        assertEquals("期数必须在1-30之间", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.server().lastCall("POST", "contract/plan/create"));
    }

    @Test
    public void moneyReceivedIsRecordedAndCountsAsPaid() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 80000);
        Activity detail = openContract("2024年度供货合同");
        Crm.awaitShown(detail, "星河贸易有限公司");

        Crm.awaitLoaded();
        detail.findViewById(R.id.fab).performClick();
        Crm.tapInPopup(R.id.tv_add_contract_record);
        Activity record = StandIn.open(StandIn.startedBy(detail));
        assertEquals(ReceivableMoneyRecordActivity.class, record.getClass());
        // Saving before any amount is entered must give the 请填写回款金额 toast. awaitReplies lets
        // pending requests settle before checking that no record was posted.
        Screen.tap(record, R.id.tv_right);
        StandIn.awaitReplies();
        assertEquals("请填写回款金额", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.server().lastCall("POST", "contract/record/create"));
        ((CrmCustomEditText) record.findViewById(R.id.et_amount)).getEditText().setText("30000");
        Screen.tap(record, R.id.tv_right);

        StandIn.await("the record", () -> standIn.server().find("contractRecords", "contractId", String.valueOf(contract)) != null);
        // Recording 30000 raises the contract's stored paidAmount to 30000. Tab 1 of the detail
        // then shows it as 3.00万.
        assertEquals(30000, standIn.server().find("contracts", "id", String.valueOf(contract)).get("paidAmount").getAsDouble(), 0.001);
        ((TabLayout) detail.findViewById(R.id.tab_viewPager)).getTabAt(1).select();
        Crm.awaitShown(detail, "3.00万");
    }

    @Test
    public void aFollowUpWrittenOnTheContractIsListedUnderItsTab() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Crm.contract(customer, "2024年度供货合同", 80000);
        Activity detail = openContract("2024年度供货合同");
        Crm.awaitShown(detail, "星河贸易有限公司");
        Crm.awaitLoaded();
        ((TabLayout) detail.findViewById(R.id.tab_viewPager)).getTabAt(2).select();
        Crm.awaitShown(detail, "还没有跟进记录哦");

        detail.findViewById(R.id.fab).performClick();
        Crm.tapInPopup(R.id.tv_add_contract_comment);
        Activity form = StandIn.open(StandIn.startedBy(detail));
        ((EditText) form.findViewById(R.id.report_content)).setText("已电话确认交货时间");
        // Save is tapped again on each poll until the comment POST is recorded. This way a tap
        // that lands before the form accepts it is retried.
        StandIn.await("the form", () -> {
            Screen.tap(form, R.id.tv_right);
            return standIn.server().lastCall("POST", "contract/{id}/comment") != null;
        });
        Crm.awaitShown(detail, "已电话确认交货时间");
    }

    @Test
    public void aPlanEditedFromItsOwnPageStaysWithItsContract() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        long contract = Crm.contract(customer, "2024年度供货合同", 80000);
        // The plan is created through ContractApiController with empty callbacks. Success is
        // learned by polling the server's contractPlans collection instead.
        ContractPlan created = new ContractPlan();
        created.contractId = contract;
        created.stage = 1;
        created.receivable = 50000;
        created.paidDate = System.currentTimeMillis();
        created.ownerInfo = new UserMeta();
        created.ownerInfo.id = standIn.me().get("id").getAsString();
        ContractApiController.createPlan(com.pelvara.lib.sdk.utils.App.context, created, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onSuccess(Object data) {
            }
        });
        StandIn.await("the plan", () -> standIn.server().find("contractPlans", "contractId", String.valueOf(contract)) != null);
        String planId = standIn.server().find("contractPlans", "contractId", String.valueOf(contract)).get("id").getAsString();

        // The plan lists open a plan by its id alone, without the contract id.
        Activity plan = StandIn.open(CrmPayPlanActivity.buildIntent(com.pelvara.lib.sdk.utils.App.context, Long.parseLong(planId)));
        Crm.awaitShown(plan, "星河贸易有限公司");
        // Tapping the description opens an editor activity. Saving there sends the plan update.
        plan.findViewById(R.id.et_desc).performClick();
        Activity editor = StandIn.open(StandIn.startedBy(plan));
        ((EditText) editor.findViewById(R.id.et_content)).setText("首付款");
        Screen.tap(editor, R.id.tv_right);

        StandIn.await("the update", () -> standIn.server().lastCall("POST", "contract/plan/{id}/update") != null);
        StandIn.awaitReplies();
        // After the update, the stored plan must keep its original contractId, the plan page must
        // stay open, and it must show the new description.
        assertEquals(String.valueOf(contract), standIn.server().find("contractPlans", "id", planId).get("contractId").getAsString());
        assertFalse(plan.isFinishing());
        Crm.awaitShown(plan, "首付款");
    }
}
