/*
 * Drives the project contract screens end to end under Robolectric against the StandInServer held
 * by the StandIn rule. Contracts, customers, payment records, invoices and contract types are
 * seeded straight into its collections. The helpers build on each other: contract() seeds a record
 * in a given status, filledForm() walks from the type picker to a chosen customer, madeInApp()
 * adds one term and submits, and approved() grants the contract over the web API. Picker screens
 * are opened from the intent their caller started, and their result goes back to the caller
 * through receiveResult. pause() is placed wherever the next tap would fall inside the app's 600
 * ms tap guard.
 */
package com.pelvara.app.oa.projects.contract;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.app.oa.projects.event.OnSelectContractSupplierEvent;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import server.StandInServer;

/**
 * The project contract jobs from the app's start: browsing, creating, viewing and deleting a
 * contract, the approvals to do and the payment terms due.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from its own rule, sign-in
     * and server.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private StandInServer server;
    /**
     * The signed-in user, who is also the administrator in the approval tests; the roles test
     * empties this record in place.
     */
    private JsonObject me;

    @Before
    public void signIn() throws Exception {
        // Must come before reading server and me, which are taken from the rule only once signed
        // in.
        standIn.signIn();
        server = standIn.server();
        me = standIn.me();
    }

    /**
     * A contract of the signed-in user in the state given, as the stand-in keeps one.
     */
    private JsonObject contract(String name, int status) {
        // Status numbers as these tests use them: 1 can be deleted from the detail, 2 awaits
        // approval, 3 is approved and 6 is voided.
        JsonObject contract = new JsonObject();
        contract.addProperty("orgId", StandInServer.str(me, "orgId"));
        contract.addProperty("name", name);
        contract.addProperty("number", "HT-001");
        contract.addProperty("amount", "120000");
        contract.addProperty("type", 2);
        contract.addProperty("status", status);
        // Ids are parsed to long so the stored fields are numbers, while StandInServer.str still
        // reads them back as text for comparisons.
        contract.addProperty("principalById", Long.parseLong(StandInServer.str(me, "id")));
        contract.addProperty("createdById", Long.parseLong(StandInServer.str(me, "id")));
        contract.addProperty("createdAt", System.currentTimeMillis());
        return server.insert("contracts", contract);
    }

    /**
     * A pause as between two taps of a person: the app ignores a tap that follows the last one
     * within 600 ms of the wall clock.
     */
    private static void pause() {
        try {
            // 700 ms clears the 600 ms window by 100 ms of wall-clock time.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of returning early, since a short pause
            // would let the next tap be ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * The contract's detail page once its contract has loaded (its bottom buttons act on it).
     */
    private static ContractDetailActivity detail(Intent intent) {
        ContractDetailActivity detail = (ContractDetailActivity) StandIn.open(intent);
        TextView name = detail.findViewById(R.id.contract_name);
        // The awaited name is fixed, so this helper fits only contracts named 年度服务合同, which is the
        // name every test here seeds or types.
        StandIn.await("the contract", () -> "年度服务合同".contentEquals(name.getText()));
        return detail;
    }

    /**
     * A new sales contract's form with its name, its amount and its customer (the CRM's 华东贸易)
     * filled in; its dates are the form's own, signed now and due today.
     */
    private ContractCreateActivity filledForm() {
        // The customer is seeded before the form opens, so the supplier picker later finds exactly
        // one row.
        JsonObject customer = new JsonObject();
        customer.addProperty("orgId", StandInServer.str(me, "orgId"));
        customer.addProperty("name", "华东贸易");
        server.insert("customers", customer);
        ContractCreateHelperActivity helper = (ContractCreateHelperActivity) StandIn.open(link("wbg://project/contract/create"));
        helper.findViewById(R.id.contract_receive).performClick();
        ContractTypeActivity types = (ContractTypeActivity) StandIn.open(StandIn.startedBy(helper));
        RecyclerView typeList = types.findViewById(R.id.recycler);
        StandIn.await("the contract types", () -> ProjectsFixture.rows(typeList).contains("销售合同"));
        // Row 0 is clicked once the sales type has shown, and is taken to be that type.
        ProjectsFixture.clickRow(typeList, 0);
        ContractCreateActivity create = (ContractCreateActivity) StandIn.open(StandIn.startedBy(types));
        ViewGroup fields = create.findViewById(R.id.llDefaultLayout);
        // The form is ready once it has nine field rows. The tests use row 0 for the name, 2 for
        // the customer, 5 for the due date and 6 for the amount.
        StandIn.await("the form", () -> fields.getChildCount() == 9);
        ((EditText) fields.getChildAt(0).findViewById(R.id.ed_content)).setText("年度服务合同");
        ((EditText) fields.getChildAt(6).findViewById(R.id.ed_content)).setText("120000");
        // The type row was clicked moments ago; without the pause the tap on the customer field
        // would fall in the 600 ms guard and be dropped.
        pause();
        fields.getChildAt(2).performClick();
        Intent pick = StandIn.startedBy(create);
        ContractSelectSupplierActivity parties = (ContractSelectSupplierActivity) StandIn.open(pick);
        ListView partyList = parties.findViewById(R.id.list_view);
        StandIn.await("the customers", () -> partyList.getAdapter().getCount() == 1);
        partyList.performItemClick(null, 0, 0);
        // The picker's result code and intent are handed back to the form by hand, which is how
        // the chosen customer reaches it.
        shadowOf(create).receiveResult(pick, shadowOf(parties).getResultCode(), shadowOf(parties).getResultIntent());
        return create;
    }

    /**
     * A sales contract made in the app: its form filled, with the form's own dates, and one term
     * of the whole amount, then submitted from its detail for approval.
     */
    private JsonObject madeInApp() {
        ContractCreateActivity create = filledForm();
        // The customer pick just done sits within 600 ms of the terms tap that follows.
        pause();
        create.findViewById(R.id.contract_terms).performClick();
        Intent add = StandIn.startedBy(create);
        ContractTermsCreateActivity term = (ContractTermsCreateActivity) StandIn.open(add);
        ((EditText) term.findViewById(R.id.terms_amount).findViewById(R.id.ed_content)).setText("120000");
        term.findViewById(R.id.terms_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        term.findViewById(R.id.terms_pay_type).performClick();
        Intent way = StandIn.startedBy(term);
        com.pelvara.app.oa.projects.ProjectSingleActivity ways = (com.pelvara.app.oa.projects.ProjectSingleActivity) StandIn.open(way);
        // Row 0 of the payment ways is chosen; the payment test later expects 银行转账 on the record
        // made with this same first row.
        ProjectsFixture.row((RecyclerView) ways.findViewById(R.id.recycleView), 0).findViewById(R.id.rootView).performClick();
        shadowOf(term).receiveResult(way, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
        Screen.tap(term, R.id.tv_right);
        // The saved term is passed back to the form before the create tap, or the contract would
        // be saved without its spec.
        shadowOf(create).receiveResult(add, shadowOf(term).getResultCode(), shadowOf(term).getResultIntent());
        Screen.tap(create, R.id.action_create);

        ContractDetailActivity detail = detail(StandIn.startedBy(create));
        // The submit button appears only after the detail has loaded the new contract.
        StandIn.await("the submit button", () -> detail.findViewById(R.id.bottom_submit).isShown());
        detail.findViewById(R.id.bottom_submit).performClick();
        JsonObject contract = server.find("contracts", "name", "年度服务合同");
        // Status 2 on the stored record means the submission reached the server and the contract
        // now awaits approval.
        StandIn.await("the approval", () -> contract.get("status").getAsInt() == 2);
        return contract;
    }

    /**
     * The contract passed by its approver, the administrator, on the web.
     */
    private JsonObject approved(JsonObject contract) throws java.io.IOException {
        // The grant goes through the web API with the signed-in user's own token and granted set
        // to true, as an approver would do it.
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "PUT", "api/project/contract/grant",
                "{\"id\":\"" + StandInServer.str(contract, "id") + "\",\"granted\":true}");
        return contract;
    }

    @Test
    public void theContractListShowsTheContracts() {
        // Status 3, an approved contract, which the list is expected to show.
        contract("年度服务合同", 3);
        ContractListActivity list = (ContractListActivity) StandIn.open(link("wbg://project/contract/list"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        StandIn.await("the contracts", () -> ProjectsFixture.rows(rows).contains("年度服务合同"));
    }

    @Test
    public void aContractIsMadeFromItsTypeWithItsCustomerAndATermAndSubmitted() {
        JsonObject contract = madeInApp();
        assertEquals("120000", StandInServer.str(contract, "amount"));
        // The contract's supplierId must be the seeded customer's id, which proves the picker's
        // result reached the saved contract.
        assertEquals(StandInServer.str(server.find("customers", "name", "华东贸易"), "id"), StandInServer.str(contract, "supplierId"));
        assertEquals(StandInServer.str(me, "id"), StandInServer.str(contract, "signPsn"));
        // spec[0] is the single term added in madeInApp(), compared as a number with no tolerance.
        assertEquals(120000, Double.parseDouble(StandInServer.str(contract.getAsJsonArray("spec").get(0).getAsJsonObject(), "amount")), 0);
    }

    @Test
    public void aContractWithoutNameIsNotSent() {
        // The type list is opened directly with only set to false, skipping the helper screen used
        // by filledForm().
        ContractTypeActivity types = (ContractTypeActivity) StandIn.open(
                new Intent(App.context, ContractTypeActivity.class).putExtra("only", false));
        RecyclerView typeList = types.findViewById(R.id.recycler);
        StandIn.await("the contract types", () -> typeList.getAdapter().getItemCount() > 0);
        ProjectsFixture.clickRow(typeList, 0);
        ContractCreateActivity create = (ContractCreateActivity) StandIn.open(StandIn.startedBy(types));
        ViewGroup fields = create.findViewById(R.id.llDefaultLayout);
        StandIn.await("the form", () -> fields.getChildCount() == 9);
        Screen.tap(create, R.id.action_create);
        assertEquals(create.getString(R.string.contract_toast, create.getString(R.string.contract_name)),
                ShadowToast.getTextOfLatestToast());
        // A missing name stops the save before any request: the toast is contract_toast filled
        // with contract_name, and no nextStep save is logged.
        assertNull(server.lastCall("POST", "api/project/contract/save/nextStep"));
    }

    @Test
    public void aDueDateOnADayBeforeTheSignDateIsRefused() {
        ContractCreateActivity create = filledForm();
        pause();
        ((ViewGroup) create.findViewById(R.id.llDefaultLayout)).getChildAt(5).performClick();
        android.app.Dialog dueDate = ShadowDialog.getLatestDialog();
        com.pelvara.design.widget.wheel.AbstractWheel years = (com.pelvara.design.widget.wheel.AbstractWheel) dueDate.findViewById(R.id.year_wheel);
        years.setCurrentItem(years.getCurrentItem() - 1);
        dueDate.findViewById(R.id.positive_btn).performClick();
        Screen.tap(create, R.id.action_create);
        // The form refuses the save with this toast, and no nextStep call is logged.
        assertEquals("签订日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "api/project/contract/save/nextStep"));
    }

    @Test
    public void theContractTabListsMyContractsAndTheirTotal() {
        // One approved contract of 120000, which gives the total popup one receive contract and
        // that sum.
        contract("年度服务合同", 3);
        ContractMainActivity home = (ContractMainActivity) StandIn.open(new Intent(App.context, ContractMainActivity.class));
        home.findViewById(R.id.layout_contract).performClick();
        ContractListCustomActivity list = (ContractListCustomActivity) StandIn.open(StandIn.startedBy(home));
        StandIn.await("the contracts", () -> {
            RecyclerView rows = list.findViewById(R.id.recycler_view);
            return rows != null && ProjectsFixture.rows(rows).contains("年度服务合同");
        });
        // Replies are drained first so the totals behind the popup have arrived before the total
        // row is tapped.
        StandIn.awaitReplies();
        list.findViewById(R.id.linear_total).performClick();
        PopupWindow total = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String shown = ProjectsFixture.texts(total.getContentView());
        // The popup text is the assertion message, so a failure shows what it did hold; the sum
        // must appear as ￥ plus formatMoney("120000.00").
        assertTrue(shown, shown.contains("收款合同（1个）") && shown.contains("￥" + StringUtils.formatMoney("120000.00")));
    }

    @Test
    public void aClosedContractListLeavesNoFilterWaitingForPickers() {
        ContractMainActivity home = (ContractMainActivity) StandIn.open(new Intent(App.context, ContractMainActivity.class));
        home.findViewById(R.id.layout_contract).performClick();
        // Built through an ActivityController rather than StandIn.open so the test can drive the
        // list through pause, stop and destroy itself.
        ActivityController<ContractListCustomActivity> list = Robolectric.buildActivity(ContractListCustomActivity.class, StandIn.startedBy(home)).setup();
        StandIn.awaitReplies();
        list.get().findViewById(R.id.contract_search_layout).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter.isShowing());
        // Opening the filter registers an EventBus subscriber for OnSelectContractSupplierEvent.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(OnSelectContractSupplierEvent.class));
        filter.getContentView().findViewById(R.id.btn_cancel).performClick();
        StandIn.awaitReplies();

        list.pause().stop().destroy();
        // After destroy no subscriber for that event may remain, even though the filter was only
        // cancelled and never used.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(OnSelectContractSupplierEvent.class));
    }

    /**
     * The opinion page that the approve button of the contract's detail opens.
     */
    private static ContractEditActivity opinion(ContractDetailActivity detail) {
        // The approve button shows only once the detail has decided the signed-in user may
        // approve.
        StandIn.await("the approve button", () -> detail.findViewById(R.id.bottom_approval).isShown());
        detail.findViewById(R.id.bottom_approval).performClick();
        return (ContractEditActivity) StandIn.open(StandIn.startedBy(detail));
    }

    @Test
    public void theAdministratorApprovesAContractFromItsDetail() {
        // Status 2, waiting for approval by the administrator, who is the signed-in user.
        JsonObject contract = contract("年度服务合同", 2);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        ContractEditActivity opinion = opinion(detail);
        ((EditText) opinion.findViewById(R.id.et_desc)).setText("同意签订");
        Screen.tap(opinion, R.id.action_create);
        StandIn.await("the opinion to close", opinion::isFinishing);
        // Approving moves the contract from 2 to 3, and the detail then shows the payment button
        // that approved contracts carry.
        assertEquals(3, contract.get("status").getAsInt());
        StandIn.await("the approved contract's buttons", () -> detail.findViewById(R.id.bottom_receive_pay).isShown());
    }

    @Test
    public void anApproverOfAnEarlierStepKeepsTheApproveButtonWhenALaterStepIsAnothers() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李雷", "13900000011");
        JsonObject contract = contract("年度服务合同", 2);
        contract.addProperty("newContract", true);
        // A two-step process: step 1 is assigned to the signed-in user, and step 2 (type 6) is
        // mapped through mrMap to the colleague's id.
        String process = "{\"approver\":[{\"id\":\"1\",\"type\":1,\"assigneeInfo\":{\"fullname\":\"" + StandIn.NAME + "\",\"id\":\"" + StandInServer.str(me, "id")
                + "\"}},{\"id\":\"2\",\"type\":6}],\"mrMap\":{\"2\":[\"" + StandInServer.str(li, "id") + "\"]}}";
        // Replaces the process route's reply so the detail reads this process instead of the
        // default one.
        server.on("GET", "api/custom_process/get_process/{id}", call -> new com.google.gson.JsonParser().parse(process));
        // The test has no assertion of its own: it passes when opinion() sees the approve button
        // shown for step 1's approver.
        opinion(detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id"))));
    }

    @Test
    public void anApprovalIsRefusedToAMemberWhoIsNoLongerTheApprover() {
        JsonObject contract = contract("年度服务合同", 2);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        ContractEditActivity opinion = opinion(detail);
        // meanwhile the company's administration passed to another member
        me.add("roles", new JsonArray());
        Screen.tap(opinion, R.id.action_create);
        // The server refuses with this toast; the status stays 2 and the opinion page stays open.
        StandIn.await("the refusal", () -> "你不是该合同的审批人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, contract.get("status").getAsInt());
        assertTrue(!opinion.isFinishing());
    }

    @Test
    public void aContractIsDeletedFromItsDetail() {
        // Status 1, the state in which the detail offers the delete button.
        JsonObject contract = contract("年度服务合同", 1);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the delete button", () -> detail.findViewById(R.id.bottom_delete).isShown());
        detail.findViewById(R.id.bottom_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the deletion", () -> server.find("contracts", "name", "年度服务合同") == null);
    }

    @Test
    public void theAdministratorSeesTheContractsToApprove() {
        contract("年度服务合同", 2);
        ContractMainActivity home = (ContractMainActivity) StandIn.open(new Intent(App.context, ContractMainActivity.class));
        TextView count = home.findViewById(R.id.tv_contract_count);
        // The one contract in status 2 makes the home count of contracts to approve read "1".
        StandIn.await("the counts", () -> "1".contentEquals(count.getText()));
        home.findViewById(R.id.layout_approval).performClick();
        ContractApplyListActivity approvals = (ContractApplyListActivity) StandIn.open(StandIn.startedBy(home));
        StandIn.await("the contract to approve", () -> {
            RecyclerView rows = approvals.findViewById(R.id.recycler_view);
            return rows != null && ProjectsFixture.rows(rows).contains("年度服务合同");
        });
    }

    @Test
    public void theDuePaymentTermsAreListed() {
        JsonObject contract = contract("年度服务合同", 3);
        // One term of 60000, none of it received and all of it receivable, with executeDate now,
        // so the term falls due today.
        JsonArray specs = new JsonArray();
        JsonObject spec = new JsonObject();
        spec.addProperty("id", server.newId());
        spec.addProperty("contractId", StandInServer.str(contract, "id"));
        spec.addProperty("contractName", "年度服务合同");
        spec.addProperty("number", 1);
        spec.addProperty("amount", "60000");
        spec.addProperty("received", "0");
        spec.addProperty("receivables", "60000");
        spec.addProperty("executeDate", System.currentTimeMillis());
        spec.addProperty("type", 2);
        specs.add(spec);
        // The spec is attached to the stored contract after insertion, which is where the plan
        // list reads the term.
        contract.add("spec", specs);
        ContractMainActivity home = (ContractMainActivity) StandIn.open(new Intent(App.context, ContractMainActivity.class));
        home.findViewById(R.id.layout_receive_plan).performClick();
        ContractPlanListActivity plans = (ContractPlanListActivity) StandIn.open(StandIn.startedBy(home));
        StandIn.await("the term", () -> {
            RecyclerView rows = plans.findViewById(R.id.recycler_view);
            return rows != null && ProjectsFixture.rows(rows).contains("年度服务合同");
        });
    }
    @Test
    public void aPaymentIsRecordedAgainstTheTermOfAContractMadeInTheApp() throws Exception {
        JsonObject contract = approved(madeInApp());
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the payment button", () -> detail.findViewById(R.id.bottom_receive_pay).isShown());
        detail.findViewById(R.id.bottom_receive_pay).performClick();
        RecordCreateActivity record = (RecordCreateActivity) StandIn.open(StandIn.startedBy(detail));
        // the user's next tap comes later than the double-tap window of the contract's submission
        pause();
        Screen.tap(record, R.id.action_create);
        // A record without a term is refused before any request: the toast is contract_toast with
        // contract_terms, and no funds nextstep call is logged.
        assertEquals(record.getString(R.string.contract_toast, record.getString(R.string.contract_terms)),
                ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "api/project/contract/funds/nextstep"));

        record.findViewById(R.id.contract_terms).performClick();
        android.app.Activity terms = StandIn.open(StandIn.startedBy(record));
        RecyclerView termList = terms.findViewById(R.id.recycler_view);
        StandIn.await("the terms", () -> termList.getAdapter().getItemCount() > 0);
        // Row 0 is the single term made in madeInApp(), so the payment goes against that spec.
        ProjectsFixture.clickRow(termList, 0);
        ((EditText) record.findViewById(R.id.payment_amount).findViewById(R.id.ed_content)).setText("30000");
        pause();
        record.findViewById(R.id.payment_type).performClick();
        Intent pick = StandIn.startedBy(record);
        com.pelvara.app.oa.projects.ProjectSingleActivity ways =
                (com.pelvara.app.oa.projects.ProjectSingleActivity) StandIn.open(pick);
        ProjectsFixture.row((RecyclerView) ways.findViewById(R.id.recycleView), 0).findViewById(R.id.rootView).performClick();
        shadowOf(record).receiveResult(pick, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
        // The payment-way pick just happened, so the next create tap needs the pause to count.
        pause();
        Screen.tap(record, R.id.action_create);

        StandIn.await("the payment", () -> server.find("payRecords", "amount", "30000") != null);
        JsonObject payment = server.find("payRecords", "amount", "30000");
        assertEquals(StandInServer.str(contract, "id"), StandInServer.str(payment, "contractId"));
        // The stored record must name both the contract and the id of its first spec, the term
        // chosen above.
        assertEquals(StandInServer.str(contract.getAsJsonArray("spec").get(0).getAsJsonObject(), "id"), StandInServer.str(payment, "specId"));
        RecordDetailActivity shown = (RecordDetailActivity) StandIn.open(StandIn.startedBy(record));
        StandIn.await("the payment", () -> ProjectsFixture.texts(shown.getWindow().getDecorView())
                .contains(com.pelvara.app.oa.projects.contract.utils.ContractUtils.formatAmountText("30000")));
        assertTrue(ProjectsFixture.texts(shown.getWindow().getDecorView()).contains("银行转账"));
    }

    @Test
    public void aPaymentAmountTypedWithAThirdDecimalKeepsItsCents() {
        JsonObject contract = contract("年度服务合同", 3);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the payment button", () -> detail.findViewById(R.id.bottom_receive_pay).isShown());
        detail.findViewById(R.id.bottom_receive_pay).performClick();
        RecordCreateActivity record = (RecordCreateActivity) StandIn.open(StandIn.startedBy(detail));
        EditText amount = record.findViewById(R.id.payment_amount).findViewById(R.id.ed_content);
        // Typing 12.340 must leave 12.34: the third decimal is dropped and the two cents are kept.
        amount.setText("12.340");
        assertEquals("12.34", amount.getText().toString());
    }

    @Test
    public void aRefundWithinWhatWasReceivedIsAppliedForOnAContractMadeInTheApp() throws Exception {
        JsonObject contract = approved(madeInApp());
        // A payment already received (type 2, status 3) of 60000 makes 60000 the most that can be
        // refunded.
        JsonObject paid = new JsonObject();
        paid.addProperty("orgId", StandInServer.str(me, "orgId"));
        paid.addProperty("contractId", StandInServer.str(contract, "id"));
        paid.addProperty("amount", "60000");
        paid.addProperty("type", 2);
        paid.addProperty("status", 3);
        server.insert("payRecords", paid);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the more button", () -> detail.findViewById(R.id.bottom_more).isShown());
        detail.findViewById(R.id.bottom_more).performClick();
        // The refund entry lives in the popup that the more button opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_refund).performClick();
        ContractApplyRefundActivity refund = (ContractApplyRefundActivity) StandIn.open(StandIn.startedBy(detail));
        TextView customer = refund.findViewById(R.id.tv_customer_name);
        // The refund page fills the customer from the contract; 华东贸易 is the customer picked in
        // filledForm().
        StandIn.await("the contract", () -> "华东贸易".contentEquals(customer.getText()));
        assertEquals(StandIn.NAME, ((TextView) refund.findViewById(R.id.tv_signatory_our)).getText().toString());
        EditText amount = refund.findViewById(R.id.refund_amount).findViewById(R.id.ed_content);
        // 70000 is above the 60000 received, so the page shows the toast and resets the field to
        // formatAmount(60000).
        amount.setText("70000");
        assertEquals("退款金额不能大于可退款金额", ShadowToast.getTextOfLatestToast());
        assertEquals(com.pelvara.app.oa.projects.contract.utils.ContractUtils.formatAmount(60000), amount.getText().toString());

        // 20000 is within the 60000, so it is kept.
        amount.setText("20000");
        refund.findViewById(R.id.refund_type).performClick();
        Intent pick = StandIn.startedBy(refund);
        com.pelvara.app.oa.projects.ProjectSingleActivity types =
                (com.pelvara.app.oa.projects.ProjectSingleActivity) StandIn.open(pick);
        ProjectsFixture.row((RecyclerView) types.findViewById(R.id.recycleView), 0).findViewById(R.id.rootView).performClick();
        shadowOf(refund).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        ((EditText) refund.findViewById(R.id.contract_note)).setText("服务未完成");
        pause();
        Screen.tap(refund, R.id.action_create);
        StandIn.await("the refund", () -> server.find("payRecords", "remark", "服务未完成") != null);
        JsonObject record = server.find("payRecords", "remark", "服务未完成");
        assertEquals("20000", StandInServer.str(record, "amount"));
        // A refund is stored as type "3", and the first refund-type row gives payType 银行转账.
        assertEquals("3", StandInServer.str(record, "type"));
        assertEquals("银行转账", StandInServer.str(record, "payType"));
        ContractRefundDetailActivity shown = (ContractRefundDetailActivity) StandIn.open(StandIn.startedBy(refund));
        StandIn.await("the refund", () -> ProjectsFixture.texts(shown.getWindow().getDecorView())
                .contains(com.pelvara.app.oa.projects.contract.utils.ContractUtils.formatAmountText("20000")));
    }

    @Test
    public void aSavedRefundOpenedForEditingIsKeptWhenLeftWithoutSaving() throws Exception {
        JsonObject contract = approved(madeInApp());
        JsonObject refund = new JsonObject();
        refund.addProperty("orgId", StandInServer.str(me, "orgId"));
        refund.addProperty("contractId", StandInServer.str(contract, "id"));
        refund.addProperty("amount", "20000");
        refund.addProperty("type", 3);
        refund.addProperty("payType", "银行转账");
        refund.addProperty("remark", "服务未完成");
        // Status 1 on a refund created by the signed-in user is what makes the detail offer the
        // edit button.
        refund.addProperty("status", 1);
        refund.addProperty("createdById", Long.parseLong(StandInServer.str(me, "id")));
        refund.addProperty("createdAt", System.currentTimeMillis());
        server.insert("payRecords", refund);
        ContractRefundDetailActivity detail = (ContractRefundDetailActivity) StandIn.open(
                link("wbg://project/refund/detail?id=" + StandInServer.str(refund, "id")));
        StandIn.await("the edit button", () -> detail.findViewById(R.id.bottom_edit).isShown());
        detail.findViewById(R.id.bottom_edit).performClick();
        ContractApplyRefundActivity edit = (ContractApplyRefundActivity) StandIn.open(StandIn.startedBy(detail));
        EditText note = edit.findViewById(R.id.contract_note);
        StandIn.await("the refund", () -> "服务未完成".contentEquals(note.getText()));
        edit.onBackPressed();
        // Choosing the leave-without-saving option closes the page, and no delete of the saved
        // record may follow.
        Screen.choose("不保存退出");
        StandIn.await("the page to close", edit::isFinishing);
        assertNull(server.lastCall("DELETE", "project/contract/payRecord/delete/{id}"));
    }

    /**
     * A payment record of the colleague on the contract, submitted for approval from his phone.
     */
    private JsonObject submittedRecord(JsonObject contract, JsonObject colleague) {
        JsonObject record = new JsonObject();
        record.addProperty("orgId", StandInServer.str(me, "orgId"));
        record.addProperty("contractId", StandInServer.str(contract, "id"));
        record.addProperty("contractName", StandInServer.str(contract, "name"));
        record.addProperty("amount", "30000");
        record.addProperty("type", 2);
        record.addProperty("payType", "银行转账");
        // Status 2, submitted and waiting; it was created by the colleague and not by the
        // signed-in user.
        record.addProperty("status", 2);
        record.addProperty("createdById", Long.parseLong(StandInServer.str(colleague, "id")));
        record.addProperty("createdAt", System.currentTimeMillis());
        return server.insert("payRecords", record);
    }

    /**
     * The contract with its type as the form sends it ({id, name}): a type that the company's web
     * admin made and gave the signed-in user to administer.
     */
    private JsonObject ofMyType(JsonObject contract) {
        JsonObject type = new JsonObject();
        type.addProperty("orgId", StandInServer.str(me, "orgId"));
        type.addProperty("name", "工程合同");
        // The type lists the signed-in user in typeAdmin, the right the void tests depend on.
        type.add("types", new com.google.gson.JsonParser().parse("[2]"));
        type.add("typeAdmin", new com.google.gson.JsonParser().parse("[\"" + StandInServer.str(me, "id") + "\"]"));
        server.insert("contractTypes", type);
        JsonObject sent = new JsonObject();
        sent.addProperty("id", StandInServer.str(type, "id"));
        sent.addProperty("name", "工程合同");
        // The contract carries only the type's id and name, the shape the form sends.
        contract.add("contractType", sent);
        return contract;
    }

    @Test
    public void theAdministratorApprovesAColleaguesPaymentAndMayVoidItOnceApproved() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李雷", "13900000011");
        JsonObject contract = ofMyType(contract("年度服务合同", 3));
        // The colleague is made the contract's principal, so the signed-in user holds only admin
        // and type-admin rights over it.
        contract.addProperty("principalById", Long.parseLong(StandInServer.str(li, "id")));
        JsonObject record = submittedRecord(contract, li);
        String link = "wbg://project/record/detail?id=" + StandInServer.str(record, "id");
        RecordDetailActivity detail = (RecordDetailActivity) StandIn.open(ProjectsFixture.link(link));
        StandIn.await("the approve button", () -> detail.findViewById(R.id.bottom_approval).isShown());
        detail.findViewById(R.id.bottom_approval).performClick();
        ContractEditActivity opinion = (ContractEditActivity) StandIn.open(StandIn.startedBy(detail));
        Screen.tap(opinion, R.id.action_create);
        StandIn.await("the opinion to close", opinion::isFinishing);
        // Approving without an opinion text moves the record from 2 to 3.
        assertEquals(3, record.get("status").getAsInt());

        // the approved record again: the administrator, who administers the contract's type, may void it
        RecordDetailActivity approved = (RecordDetailActivity) StandIn.open(ProjectsFixture.link(link));
        StandIn.await("the voiding", () -> approved.findViewById(R.id.bottom_abolish).isShown());
        // The reopened record shows its approval as 已通过 next to the void button.
        assertEquals("已通过", ((com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView)
                approved.findViewById(R.id.approval_record)).getContent().toString());
        approved.findViewById(R.id.bottom_abolish).performClick();
        ContractEditActivity reason = (ContractEditActivity) StandIn.open(StandIn.startedBy(approved));
        ((EditText) reason.findViewById(R.id.et_desc)).setText("重复登记");
        // The void tap on the detail and the submit tap on the reason page come close together, so
        // the submit needs the pause to be accepted.
        pause();
        Screen.tap(reason, R.id.action_create);
        StandIn.await("the voiding", () -> "作废成功".equals(ShadowToast.getTextOfLatestToast()));
        // Voiding sets the record's status to 6 and shows the 作废成功 toast.
        assertEquals(6, record.get("status").getAsInt());
    }

    @Test
    public void aColleaguesApprovedContractIsVoidedByTheAdministratorOfItsType() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李雷", "13900000011");
        JsonObject contract = ofMyType(contract("年度服务合同", 3));
        contract.addProperty("principalById", Long.parseLong(StandInServer.str(li, "id")));
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the more button", () -> detail.findViewById(R.id.bottom_more).isShown());
        detail.findViewById(R.id.bottom_more).performClick();
        android.view.View abolish = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_abolish);
        // The void entry must be visible for a type administrator even though the colleague is the
        // principal.
        assertEquals(android.view.View.VISIBLE, abolish.getVisibility());
        abolish.performClick();
        ContractEditActivity reason = (ContractEditActivity) StandIn.open(StandIn.startedBy(detail));
        assertEquals("作废合同", reason.getTitle().toString());
        ((EditText) reason.findViewById(R.id.et_desc)).setText("客户取消合作");
        Screen.tap(reason, R.id.action_create);
        // Voiding from the contract's detail moves the approved contract from 3 to 6.
        StandIn.await("the voiding", () -> contract.get("status").getAsInt() == 6);
    }

    @Test
    public void anInvoiceIsAppliedForAndSubmitted() {
        JsonObject contract = contract("年度服务合同", 3);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.await("the invoice button", () -> detail.findViewById(R.id.bottom_invoice).isShown());
        detail.findViewById(R.id.bottom_invoice).performClick();
        InvoiceCreateActivity create = (InvoiceCreateActivity) StandIn.open(StandIn.startedBy(detail));
        ((EditText) create.findViewById(R.id.invoice_amount).findViewById(R.id.ed_content)).setText("60000");
        create.findViewById(R.id.invoice_type).performClick();
        Intent pick = StandIn.startedBy(create);
        com.pelvara.app.oa.projects.ProjectSingleActivity types =
                (com.pelvara.app.oa.projects.ProjectSingleActivity) StandIn.open(pick);
        RecyclerView typeList = types.findViewById(R.id.recycleView);
        // The invoice type list must offer 增值税专用发票; row 0 is then picked, and the stored
        // invoiceType confirms it was that type.
        assertTrue(ProjectsFixture.rows(typeList).contains("增值税专用发票"));
        ProjectsFixture.row(typeList, 0).findViewById(R.id.rootView).performClick();
        shadowOf(create).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        Screen.tap(create, R.id.action_create);

        StandIn.await("the invoice", () -> server.find("invoices", "contractId", StandInServer.str(contract, "id")) != null);
        JsonObject invoice = server.find("invoices", "contractId", StandInServer.str(contract, "id"));
        // Creating the invoice stores it with the typed amount; submitting from its detail is a
        // separate step.
        assertEquals("60000", StandInServer.str(invoice, "amount"));
        assertEquals("增值税专用发票", StandInServer.str(invoice, "invoiceType"));
        InvoiceDetailActivity submit = (InvoiceDetailActivity) StandIn.open(StandIn.startedBy(create));
        StandIn.awaitReplies();
        // The detail was opened right after the create tap, so the submit tap needs the pause to
        // count.
        pause();
        Screen.tap(submit, R.id.action_create);
        // Submission moves the invoice to status 2.
        StandIn.await("the submission", () -> invoice.get("status").getAsInt() == 2);
    }

    @Test
    public void aContractInApprovalWithAnEmptyApprovalRecordShowsItsStatus() {
        JsonObject contract = contract("年度服务合同", 2);
        // newContract true together with a process route that returns null gives an approval
        // record with no approver in it.
        contract.addProperty("newContract", true);
        // the company's process names no approver for it
        server.on("GET", "api/custom_process/get_process/{id}", call -> null);
        ContractDetailActivity detail = detail(link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        StandIn.awaitReplies();
        // With no approver to list, the record still reads 审批中, the in-approval text.
        assertEquals("审批中", ((com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView)
                detail.findViewById(R.id.contract_approval_record)).getContent().toString());
    }

    @Test
    public void anInvoiceWithoutRemarkIsShown() {
        JsonObject contract = contract("年度服务合同", 3);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("orgId", StandInServer.str(me, "orgId"));
        invoice.addProperty("contractId", StandInServer.str(contract, "id"));
        invoice.addProperty("amount", "60000");
        invoice.addProperty("type", 2);
        invoice.addProperty("status", 1);
        invoice.addProperty("createdById", Long.parseLong(StandInServer.str(me, "id")));
        // remark is an explicit JSON null, not an absent field; the detail must still render and
        // show the amount.
        invoice.add("remark", com.google.gson.JsonNull.INSTANCE);
        server.insert("invoices", invoice);
        InvoiceDetailActivity shown = (InvoiceDetailActivity) StandIn.open(link("wbg://project/invoice/detail?id=" + StandInServer.str(invoice, "id")));
        StandIn.await("the invoice", () -> ProjectsFixture.texts(shown.getWindow().getDecorView())
                .contains(com.pelvara.app.oa.projects.contract.utils.ContractUtils.formatAmountText("60000")));
    }
}
