package com.pelvara.app.oa.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.approval.activity.ApprovalCommentActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDeputeActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.RejectApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReimburseCreateActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.lib.account.model.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The approval jobs from the app's start against the stand-in. The company's
 * creator is its administrator, who approves on the company's flow; a colleague joins by
 * invitation where a job needs a second member.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    /**
     * Supplies the signed-in session (signIn, me), direct calls (call) and the server whose tables
     * and call log every assertion below reads.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Applied by JUnit around every test, alongside the standIn rule.
     */
    @Rule
    public final FieldWatch watch = new FieldWatch();

    /**
     * JUnit 4 runs this inside the rules' statements, so it sees the state the rules have set up
     * for the test.
     */
    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    /**
     * A general approval the member submits on the company's flow from their own phone; gives its
     * id.
     */
    static String submitted(StandIn standIn, String token, String content) throws Exception {
        // The POST reply's id is read as a string and reused for the second call. Both calls use
        // the same token, so the member acts on their own record.
        String id = Colleagues.api(standIn, token, "POST", "general", "{\"properties\":{\"content\":\"" + content + "\"}}")
                .getAsJsonObject().get("id").getAsString();
        // Puts the record on the system-general process with status 0. The tests that follow rely
        // on this to find it listed and decidable by the signed-in administrator.
        Colleagues.api(standIn, token, "PUT", "general/" + id + "/process", "{\"processId\":\"system-general\",\"status\":\"0\"}");
        return id;
    }

    /**
     * The entry point for every deep link: StandIn.open starts whatever activity the ACTION_VIEW
     * intent resolves to and returns it.
     */
    static Activity link(String uri) {
        return StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    static Activity detail(String id) {
        Activity detail = link("wbg://approve/detail?id=" + id + "&type=general");
        // Both conditions are needed before the decision buttons are tapped. The footer holding
        // them must be visible, and the general-approval title must be on screen, which means the
        // record has loaded.
        StandIn.await("the approval", () -> detail.findViewById(R.id.footer_view).getVisibility() == android.view.View.VISIBLE
                && Screen.shows(detail, "通用审批"));
        return detail;
    }

    static JsonObject approval(StandIn standIn, String id) {
        // Looks the row up afresh on each call. Tests call it again after every action to read the
        // status the server holds at that moment.
        return standIn.server().find("approvals", "id", id);
    }

    /**
     * Depth-first search in child order that returns the first ListView met, or null when the tree
     * has none. It is used to reach the list inside a popup window or a dialog's custom view.
     */
    static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void myApprovalsAndThoseToApproveAreListed() throws Exception {
        // The signed-in user is the company's creator. The colleague joins and submits, so the
        // signed-in user becomes the approver.
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        Activity list = link("wbg://approve/list");
        // Waits until the list has fetched the outbox (the user's own unfinished approvals) before
        // switching kinds. Otherwise the later switch could race the first load.
        StandIn.await("my approvals", () -> standIn.server().lastCall("GET", "approval/outbox/uncomplete") != null);
        // Tapping the 我提交的 heading opens a popup listing the kinds of list.
        Screen.find(list.getWindow().getDecorView(), "我提交的").performClick();
        android.widget.ListView kinds = findList(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // performItemClick needs a row view, so one is built from the adapter. Position 1 is the
        // kind the following await expects to show the colleague's approval.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        StandIn.await("the approvals to approve", () -> Screen.shows(list, "李雷"));
        assertTrue(Screen.shows(list, "通用审批"));
    }

    @Test
    public void aLinkToTheApprovalsToApproveListsThem() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        // The type=tome parameter opens the list straight on the approvals awaiting the user, with
        // no popup step.
        Activity list = link("wbg://approve/list?type=tome");
        StandIn.await("the approvals to approve", () -> Screen.shows(list, "李雷"));
        assertTrue(Screen.shows(list, "我审批的"));
    }

    @Test
    public void theWorkbenchPreviewsTheApprovalsAndTheFlowApprovalsWaitingForTheUsersReviewEachOnce() throws Exception {
        // The initial_tab extra makes the main screen start on the work tab, where the workbench
        // lives.
        Intent main = standIn.signIn().putExtra("initial_tab", com.pelvara.app.oa.work.activity.OAActivity.TAB_WORK);
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        // an approval 李雷 started in the flow module's own pages, waiting for this user
        JsonObject flow = new JsonObject();
        // The row uses the same orgId as the signed-in member, with the colleague as owner and the
        // current user as approver. Its status 2 matches what submitted approvals reach in the
        // other tests.
        flow.addProperty("orgId", StandInServer.str(standIn.me(), "orgId"));
        flow.addProperty("owner", lilei);
        flow.addProperty("approver", Account.getInstance().getUserId());
        flow.addProperty("title", "用印申请");
        flow.addProperty("type", "seal");
        flow.addProperty("status", "2");
        flow.addProperty("startTime", System.currentTimeMillis());
        standIn.server().insert("bpmApprovals", flow);
        Activity workbench = com.pelvara.app.oa.work.activity.WorkActivityTest.workbench(StandIn.open(main));
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) workbench).getSupportFragmentManager();
        StandIn.await("the classic workbench", () -> fragments.findFragmentByTag("经典版工作台") != null
                && fragments.findFragmentByTag("经典版工作台").getView() != null);
        // Both view groups are private fields of the classic workbench fragment, so they are read
        // by reflection once its view exists.
        android.view.ViewGroup approvals = org.robolectric.util.ReflectionHelpers.getField(fragments.findFragmentByTag("经典版工作台"), "approvalViewGroup");
        android.view.ViewGroup flows = org.robolectric.util.ReflectionHelpers.getField(fragments.findFragmentByTag("经典版工作台"), "bpmViewGroup");
        // Requiring exactly one child in each group is the "each once" of the test name: a second
        // child would mean a preview was added twice.
        StandIn.await("the approvals to review", () -> approvals.getChildCount() == 1 && flows.getChildCount() == 1);
        assertEquals("通用审批", ((android.widget.TextView) approvals.getChildAt(0).findViewById(R.id.tv_approval_type)).getText().toString());
        assertEquals("用印申请", ((android.widget.TextView) flows.getChildAt(0).findViewById(R.id.tv_approval_type)).getText().toString());
        assertEquals("李雷", ((android.widget.TextView) flows.getChildAt(0).findViewById(R.id.tv_proposer)).getText().toString());
    }

    @Test
    public void aGeneralApprovalIsFilledAndSubmitted() throws Exception {
        standIn.signIn();
        Activity choose = link("wbg://approve/create");
        // Set before the await so lookups during the wait target the chooser.
        Screen.watched = choose;
        StandIn.await("the forms", () -> Screen.shows(choose, "通用审批"));
        Screen.watched = choose;
        Screen.click(choose, "通用审批");
        // StandIn.startedBy gives the intent the chooser fired on the tap. Opening it yields the
        // form, which must be the general approval form.
        Activity form = StandIn.open(StandIn.startedBy(choose));
        assertTrue(form instanceof GeneralApprovalActivity);
        StandIn.await("the form", () -> Screen.field(form.getWindow().getDecorView(), "请输入申请内容") != null);
        Screen.field(form.getWindow().getDecorView(), "请输入申请内容").setText("采购显示器两台");
        Screen.tap(form, R.id.next_step);

        StandIn.await("the saved form", () -> !standIn.server().table("approvals").isEmpty());
        // The test keeps this row object and reads its status later. The status await below only
        // passes if the server updates the same object in place.
        JsonObject saved = standIn.server().table("approvals").get(0);
        assertEquals("采购显示器两台", StandInServer.str(saved.getAsJsonObject("values"), "content"));
        Activity confirm = StandIn.open(StandIn.startedBy(form));
        assertTrue(confirm instanceof ApprovalDetailActivity);
        // The confirm screen loads the review flows for the record. Tapping submit before this
        // request and the click listener below would act on a screen without a flow.
        StandIn.await("the flows", () -> standIn.server().lastCall("GET", "general/reviews/{id}") != null);
        StandIn.await("the flow shown", () -> confirm.findViewById(R.id.approval_status_view).hasOnClickListeners());
        Screen.tap(confirm, R.id.submit);
        // Picks 立即提交 (submit now) in the dialog that the submit button opens.
        Screen.choose("立即提交");
        StandIn.await("the submitted approval", () -> "2".equals(StandInServer.str(saved, "status")));
        // The flow sets the approver to the signed-in user, who is the administrator approving on
        // the company's flow.
        assertEquals(Account.getInstance().getUserId(), StandInServer.str(saved, "approver"));
    }

    @Test
    public void aReimbursementIsFilledItemByItemAndSubmitted() throws Exception {
        standIn.signIn();
        Activity choose = link("wbg://approve/create");
        choose.findViewById(R.id.reimburse_btn).performClick();
        Activity create = StandIn.open(StandIn.startedBy(choose));
        assertTrue(create instanceof ReimburseCreateActivity);
        // The private options field is filled once the expense kinds have arrived. The add button
        // needs them to list the choices.
        StandIn.await("the expenses", () -> org.robolectric.util.ReflectionHelpers.getField(create, "options") != null);
        create.findViewById(R.id.add_btn).performClick();
        Activity item = StandIn.open(StandIn.startedBy(create));
        Screen.watched = item;
        // Chooses the taxi kind under travel expenses, which the assertions below find as the
        // first child of the first category.
        Screen.click(item, "差旅费 - 打车");
        android.view.View row = Screen.find(item.getWindow().getDecorView(), "金额");
        // The 金额 (amount) label is not itself editable. Walking up the parents to the first
        // ViewGroup containing an EditText reaches the amount input on that row.
        while (!(row instanceof android.view.ViewGroup) || firstEdit(row) == null) {
            row = (android.view.View) row.getParent();
        }
        firstEdit(row).setText("35.5");
        Screen.field(item.getWindow().getDecorView(), "请输入说明").setText("往返机场");
        Screen.tap(item, R.id.next_step);
        Screen.watched = create;
        // The item page closes on next_step, and the create screen then lists the new item's
        // amount, 35.5.
        StandIn.await("the item added", () -> Screen.shows(create, "35.5"));
        Screen.tap(create, R.id.next_step);

        StandIn.await("the saved reimbursement", () -> !standIn.server().table("approvals").isEmpty());
        JsonObject saved = standIn.server().table("approvals").get(0);
        assertEquals("35.5", StandInServer.str(saved, "amount"));
        // The saved record nests items by category: children[0] is the travel category and its
        // children[0] is the taxi item.
        JsonObject taxi = saved.getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("taxi", StandInServer.str(taxi, "id"));
        assertEquals("往返机场", StandInServer.str(taxi.getAsJsonObject("properties"), "remark"));
        Activity confirm = StandIn.open(StandIn.startedBy(create));
        assertTrue(confirm instanceof ReimburseDetailActivity);
        Screen.watched = confirm;
        StandIn.await("the flow shown", () -> confirm.findViewById(R.id.approval_status_view).hasOnClickListeners());
        Screen.tap(confirm, R.id.submit);
        Screen.choose("立即提交");
        StandIn.await("the submitted reimbursement", () -> "2".equals(StandInServer.str(saved, "status")));
    }

    @Test
    public void aWithdrawnReimbursementIsEditedAndResubmitted() throws Exception {
        standIn.signIn();
        String token = Account.getInstance().getAccessToken();
        // Builds the record through the API in the same shape the create screen saves: one travel
        // category holding one taxi item of 35.5.
        String id = StandInServer.str(standIn.call(token, "POST", "reimburse", "{\"amount\":\"35.5\",\"children\":[{\"id\":\"travel\",\"children\":"
                + "[{\"id\":\"taxi\",\"amount\":\"35.5\",\"properties\":{\"remark\":\"往返机场\"}}]}]}"), "id");
        standIn.call(token, "PUT", "reimburse/" + id + "/process", "{\"processId\":\"system-reimburse\",\"status\":\"0\"}");
        // Retracting after putting the record on its process leaves it withdrawn, the state in
        // which the detail screen offers editing.
        standIn.call(token, "POST", "reimburse/" + id + "/retract", "{}");
        Activity detail = link("wbg://approve/detail?id=" + id + "&type=reimburse");
        // detailModel is a private field set once the detail has loaded. The edit button is tapped
        // only after that.
        StandIn.await("the reimbursement", () -> org.robolectric.util.ReflectionHelpers.getField(detail, "detailModel") != null);
        Screen.tap(detail, R.id.edit);
        Activity edit = StandIn.open(StandIn.startedBy(detail));
        assertTrue(edit instanceof ReimburseCreateActivity);
        Screen.watched = edit;
        StandIn.await("the saved item", () -> Screen.shows(edit, "35.5"));
        // Both the saved item and the expense kinds must be loaded before next_step, or the edit
        // screen would save an incomplete form.
        StandIn.await("the expenses", () -> org.robolectric.util.ReflectionHelpers.getField(edit, "options") != null);
        Screen.tap(edit, R.id.next_step);
        // An edit is sent as a PUT to the existing record. The final size check of 1 confirms no
        // second record was created.
        StandIn.await("the edited reimbursement", () -> standIn.server().lastCall("PUT", "reimburse/{id}") != null);
        Activity confirm = StandIn.open(StandIn.startedBy(edit));
        assertTrue(confirm instanceof ReimburseDetailActivity);
        Screen.watched = confirm;
        StandIn.await("the flow shown", () -> confirm.findViewById(R.id.approval_status_view).hasOnClickListeners());
        Screen.tap(confirm, R.id.submit);
        Screen.choose("立即提交");
        StandIn.await("the resubmitted reimbursement", () -> "2".equals(StandInServer.str(approval(standIn, id), "status")));
        assertEquals(1, standIn.server().table("approvals").size());
    }

    /**
     * Opens the leave form and fills it: 病假 through its wheel, the period as its pickers offer it,
     * the reason.
     */
    static Activity leaveForm() {
        Activity form = link("wbg://approve/createbytype?type=vacate");
        Screen.watched = form;
        StandIn.await("the form", () -> Screen.shows(form, "请假类型"));
        Screen.click(form, "请假类型");
        // Tapping 请假类型 (leave type) opens a dialog holding the wheel.
        android.view.View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.approval_wheel);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // A down at y 5000, then a move and an up at y 0, drags the wheel. The await below
            // requires 病假 to be the choice it lands on.
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, action == android.view.MotionEvent.ACTION_DOWN ? 5000 : 0, 0));
        }
        StandIn.await("the choice shown", () -> Screen.shows(form, "病假"));
        for (String time : new String[]{"开始时间", "结束时间"}) {
            Screen.click(form, time);
            // Each time field opens a picker. Its positive button accepts the value the picker
            // starts on, so both times come from the pickers' defaults.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        }
        Screen.field(form.getWindow().getDecorView(), "请输入请假事由").setText("复诊");
        return form;
    }

    @Test
    public void aLeaveIsFilledThroughItsWheelAndPickersAndItsConfirmPageShowsTheValues() throws Exception {
        standIn.signIn();
        Activity form = leaveForm();
        Screen.tap(form, R.id.next_step);

        StandIn.await("the saved leave", () -> !standIn.server().table("approvals").isEmpty());
        JsonObject saved = standIn.server().table("approvals").get(0);
        JsonObject values = saved.getAsJsonObject("values");
        // The start time is formatted as the confirm page shows it, so the check below compares
        // like with like.
        String start = com.pelvara.lib.sdk.utils.DateUtils.formatDateTime(values.getAsJsonObject("period").getAsJsonArray("items").get(0).getAsJsonObject().get("start").getAsString());
        Activity confirm = StandIn.open(StandIn.startedBy(form));
        Screen.watched = confirm;
        StandIn.await("the leave's values", () -> Screen.shows(confirm, "病假") && Screen.shows(confirm, start));
        StandIn.await("the flow shown", () -> confirm.findViewById(R.id.approval_status_view).hasOnClickListeners());
        Screen.tap(confirm, R.id.submit);
        Screen.choose("立即提交");
        // the pages close on the reply (a new form open by then would close with them)
        StandIn.await("the filed leave", confirm::isFinishing);
        // Read from the kept row once the pages have closed, after the server has applied the
        // submission.
        assertEquals("2", StandInServer.str(saved, "status"));

        // a new leave of the same period names the filed one, which opens from the list, and is not sent
        Activity again = leaveForm();
        Screen.tap(again, R.id.next_step);
        // The clash dialog is a MaterialDialog titled 提示. The custom view inside it lists the
        // overlapping leaves.
        StandIn.await("the clash", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "提示".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        android.widget.ListView clashes = findList(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView());
        assertEquals(1, clashes.getAdapter().getCount());
        android.view.View row = clashes.getAdapter().getView(0, null, clashes);
        // Each clash row reads 请假 followed by the filed leave's number. The size check that
        // follows confirms the new leave was not saved.
        assertEquals("请假 " + StandInServer.str(saved, "number"), ((android.widget.TextView) row).getText().toString());
        assertEquals(1, standIn.server().table("approvals").size());
        clashes.performItemClick(row, 0, 0);
        // Tapping the row starts the filed leave's detail from the form, which stays open for the
        // retry.
        Activity earlier = StandIn.open(StandIn.startedBy(again));
        Screen.watched = earlier;
        StandIn.await("the filed leave shown", () -> Screen.shows(earlier, StandInServer.str(saved, "number")));
        // starting a year later, it passes
        Screen.watched = again;
        Screen.click(again, "开始时间");
        AbstractWheel years = ShadowDialog.getLatestDialog().findViewById(R.id.year_wheel);
        // Moving the year wheel one step forward shifts the start a year on, so the period no
        // longer overlaps and the save goes through.
        years.setCurrentItem(years.getCurrentItem() + 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Screen.tap(again, R.id.next_step);
        StandIn.await("the later leave saved", () -> standIn.server().table("approvals").size() == 2);
    }

    /**
     * Depth-first search that returns the view itself when it is an EditText, otherwise the first
     * EditText among its descendants. A leaf that is neither gives null, because the loop
     * condition fails at once.
     */
    static EditText firstEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEdit(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFieldIsFilledThroughItsPicker() throws Exception {
        standIn.signIn();
        Activity form = link("wbg://approve/createbytype?type=goods");
        Screen.watched = form;
        StandIn.await("the form", () -> Screen.shows(form, "用途"));
        // Tapping the 用途 (use) field opens a separate choice screen rather than a dialog.
        Screen.click(form, "用途");
        Activity pick = StandIn.open(StandIn.startedBy(form));
        Screen.watched = pick;
        StandIn.await("the choices", () -> Screen.shows(pick, "会议"));
        android.view.View row = Screen.find(pick.getWindow().getDecorView(), "会议");
        // The label 会议 sits inside a row. Walking up to the ancestor holding item_check reaches
        // the control that selects that row.
        while (row.findViewById(R.id.item_check) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.item_check).performClick();
        // Selecting a row closes the picker at once; no confirm step is needed.
        assertTrue(pick.isFinishing());
        Screen.watched = form;
        StandIn.await("the choice shown", () -> Screen.shows(form, "会议"));
    }

    @Test
    public void aGoodsRequestWhoseUseWasLeftEmptyIsEdited() throws Exception {
        standIn.signIn();
        // The record is saved with an empty use value, the case the edit screen must load without
        // losing the other values.
        String id = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "goods",
                "{\"properties\":{\"goods\":\"白板笔\",\"count\":\"2\",\"use\":\"\"}}").getAsJsonObject().get("id").getAsString();
        Activity detail = link("wbg://approve/detail?id=" + id + "&type=goods");
        StandIn.await("the request", () -> org.robolectric.util.ReflectionHelpers.getField(detail, "detailModel") != null);
        Screen.tap(detail, R.id.edit);
        Activity edit = StandIn.open(StandIn.startedBy(detail));
        StandIn.await("the values", () -> Screen.shows(edit, "白板笔"));
        // Advances the main looper a second so delayed tasks run. The goods value must still be
        // shown after them, not only on first load.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Screen.shows(edit, "白板笔"));
    }

    @Test
    public void anApproverFlowIsAddedAndChosenBeforeSubmitting() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        Activity confirm = confirmScreen();
        Activity add = addFlowScreen(confirm);
        add.findViewById(R.id.add_btn).performClick();
        // Colleagues.pick chooses the named colleague on the contact screen the add button
        // started.
        Colleagues.pick(StandIn.open(StandIn.startedBy(add)), "李雷");
        StandIn.await("the approver", () -> Screen.shows(add, "李雷"));
        Screen.tap(add, R.id.ok);

        StandIn.await("the new flow", () -> !standIn.server().table("approvalFlows").isEmpty());
        // Quotes are stripped so the stored process list compares the same whether ids are saved
        // as strings or numbers. For example, ["42"] and [42] both become [42].
        assertEquals("[" + lilei + "]", standIn.server().table("approvalFlows").get(0).get("process").toString().replace("\"", ""));
        Screen.watched = confirm;
        StandIn.await("the flow chosen", () -> Screen.shows(confirm, "李雷"));
    }

    /**
     * A general approval filled in and sent on to its confirm screen, whose flow is shown.
     */
    private Activity confirmScreen() throws Exception {
        // Same path as the general-form test, but opened straight by type, skipping the form
        // chooser.
        Activity form = link("wbg://approve/createbytype?type=general");
        StandIn.await("the form", () -> Screen.field(form.getWindow().getDecorView(), "请输入申请内容") != null);
        Screen.field(form.getWindow().getDecorView(), "请输入申请内容").setText("采购显示器两台");
        Screen.tap(form, R.id.next_step);
        Activity confirm = StandIn.open(StandIn.startedBy(form));
        Screen.watched = confirm;
        // The flow request and the status view's click listener together mean the flow is shown
        // and the view can be tapped.
        StandIn.await("the flows", () -> standIn.server().lastCall("GET", "general/reviews/{id}") != null);
        StandIn.await("the flow shown", () -> confirm.findViewById(R.id.approval_status_view).hasOnClickListeners());
        return confirm;
    }

    /**
     * The screen that adds a new approver flow, opened from the confirm screen's flow list.
     */
    private static Activity addFlowScreen(Activity confirm) {
        // Tapping the flow status opens the list of approver flows.
        confirm.findViewById(R.id.approval_status_view).performClick();
        Activity flows = StandIn.open(StandIn.startedBy(confirm));
        Screen.watched = flows;
        // On the flows screen, the title bar title is the control that starts the add-flow screen.
        flows.findViewById(R.id.title_bar_title).performClick();
        Activity add = StandIn.open(StandIn.startedBy(flows));
        Screen.watched = add;
        return add;
    }

    @Test
    public void anApproverAddedTwiceIsDeletedFromTheRowTapped() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        String hanmeimei = Colleagues.join(standIn, "韩梅梅", "13900000003");
        Activity add = addFlowScreen(confirmScreen());
        // The same colleague is picked twice, so the rows are: colleague, second colleague,
        // colleague again.
        for (String name : new String[]{"李雷", "韩梅梅", "李雷"}) {
            add.findViewById(R.id.add_btn).performClick();
            Colleagues.pick(StandIn.open(StandIn.startedBy(add)), name);
        }
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) add.findViewById(R.id.add_approval_flow_view)).getChildAt(0);
        // Deleting row index 2 removes the later duplicate. The saved process must keep the first
        // two picks in their original order.
        rows.getChildAt(2).findViewById(R.id.btn_delete).performClick();
        Screen.tap(add, R.id.ok);

        StandIn.await("the new flow", () -> !standIn.server().table("approvalFlows").isEmpty());
        assertEquals("[" + lilei + "," + hanmeimei + "]", standIn.server().table("approvalFlows").get(0).get("process").toString().replace("\"", ""));
    }

    @Test
    public void anApprovalIsShownWithItsValuesAndFlowAndTheApproverApprovesWithAComment() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        Activity detail = detail(id);
        StandIn.await("the values", () -> Screen.shows(detail, "采购显示器"));
        assertTrue(Screen.shows(detail, "李雷"));
        // The approval's number on screen must match the one the server assigned.
        assertTrue(Screen.shows(detail, StandInServer.str(approval(standIn, id), "number")));
        decide(detail, R.id.positive_btn, "同意采购");
        // A passed approval ends in status 4. The request body carries agree as true and the
        // written comment as cause.
        StandIn.await("the approval passed", () -> "4".equals(StandInServer.str(approval(standIn, id), "status")));
        assertEquals("true", StandInServer.str(standIn.server().lastCall("POST", "general/{id}/approval").json(), "agree"));
        assertEquals("同意采购", StandInServer.str(standIn.server().lastCall("POST", "general/{id}/approval").json(), "cause"));
        StandIn.await("the message", () -> "批准成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theApproverRejectsTheApprovalWithAReason() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        Activity detail = detail(id);
        Activity reject = decide(detail, R.id.negative_btn, "预算不足");
        // A rejection ends in status 3, with agree false and the written reason as cause. Both the
        // reason screen and the detail then close.
        StandIn.await("the approval rejected", () -> "3".equals(StandInServer.str(approval(standIn, id), "status")));
        assertEquals("false", StandInServer.str(standIn.server().lastCall("POST", "general/{id}/approval").json(), "agree"));
        assertEquals("预算不足", StandInServer.str(standIn.server().lastCall("POST", "general/{id}/approval").json(), "cause"));
        StandIn.await("the pages closed", () -> reject.isFinishing() && detail.isFinishing());
        assertEquals("已驳回至发起人", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The approver taps the detail's 同意 or 拒绝, writes the reason and taps 确定 on the bar of the
     * screen it opens; gives that screen.
     */
    private static Activity decide(Activity detail, int button, String reason) {
        // Both the approve and the reject button open the same reason screen. The button passed
        // only decides which outcome is sent.
        detail.findViewById(button).performClick();
        Activity screen = StandIn.open(StandIn.startedBy(detail));
        assertTrue(screen instanceof RejectApprovalActivity);
        ((EditText) screen.findViewById(R.id.reject_content)).setText(reason);
        Screen.tap(screen, R.id.ok);
        return screen;
    }

    @Test
    public void theApproverHandsTheApprovalToAColleague() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        Colleagues.join(standIn, "韩梅梅", "13900000003");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        Activity detail = detail(id);
        detail.findViewById(R.id.depute_btn).performClick();
        // The detail's hand-over button offers a choice, and 转交他人 (hand to someone else) is the
        // one that starts the transfer screen.
        Screen.choose("转交他人");
        Activity depute = StandIn.open(StandIn.startedBy(detail));
        assertTrue(depute instanceof ApprovalDeputeActivity);
        depute.findViewById(R.id.contact_select_layout).performClick();
        Activity book = StandIn.open(StandIn.startedBy(depute));
        Colleagues.pick(book, "韩梅梅");
        StandIn.await("the picked colleague", () -> Screen.shows(depute, "韩梅梅"));
        Screen.tap(depute, R.id.ok);
        // the approval has moved on: the transfer and the detail close
        StandIn.await("the pages closed", () -> depute.isFinishing() && detail.isFinishing());
        JsonObject handed = approval(standIn, id);
        // The new approver id is resolved through the users table, so the check compares the
        // picked colleague's full name.
        assertEquals("韩梅梅", StandInServer.str(standIn.server().find("users", "id", StandInServer.str(handed, "approver")), "fullname"));
        assertTrue(lilei.length() > 0);
    }

    @Test
    public void theOwnerWithdrawsTheApprovalInProgress() throws Exception {
        standIn.signIn();
        String lilei = Colleagues.join(standIn, "李雷", "13900000002");
        String token = Account.getInstance().getAccessToken();
        // A custom flow whose only approver is the colleague is created first. The signed-in user
        // thus owns a record that someone else must decide, the case where withdrawing applies.
        String flow = StandInServer.str(standIn.call(token, "POST", "general/reviews", "{\"process\":[" + lilei + "]}"), "id");
        String id = Colleagues.api(standIn, token, "POST", "general", "{\"properties\":{\"content\":\"出差报备\"}}")
                .getAsJsonObject().get("id").getAsString();
        Colleagues.api(standIn, token, "PUT", "general/" + id + "/process", "{\"processId\":\"" + flow + "\",\"status\":\"0\"}");
        Activity detail = detail(id);
        detail.findViewById(R.id.retract_btn).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // A withdrawn approval holds status 1.
        StandIn.await("the withdrawn approval", () -> "1".equals(StandInServer.str(approval(standIn, id), "status")));
    }

    @Test
    public void theApproversChangesAndFilesAreShownInTheHistory() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        // The approval is sent directly through the API with field changes and one attachment. The
        // history must render both from the stored review.
        standIn.call(Account.getInstance().getAccessToken(), "POST", "general/" + id + "/approval", "{\"agree\":\"true\",\"cause\":\"改为两台\","
                + "\"changes\":{\"amount\":\"2000\"},\"attachments\":[{\"id\":\"9\",\"version\":\"1\",\"name\":\"报价单.pdf\",\"length\":1024}]}");
        Activity history = history(id);
        // The change to the amount field is rendered as the text 修改了金额 2000.
        assertTrue(Screen.shows(history, "修改了金额 2000"));
        Screen.click(history, "查看附件");
        Activity files = StandIn.open(StandIn.startedBy(history));
        Screen.watched = files;
        StandIn.await("the file", () -> Screen.shows(files, "报价单.pdf"));
    }

    @Test
    public void aFileWhoseSizeIsNotGivenIsShownInTheHistory() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        // Unlike the previous test, the attachment carries no length, so the history must still
        // open its files without a size.
        standIn.call(Account.getInstance().getAccessToken(), "POST", "general/" + id + "/approval", "{\"agree\":\"true\",\"cause\":\"见附件\","
                + "\"attachments\":[{\"id\":\"9\",\"version\":\"1\",\"name\":\"报价单.pdf\"}]}");
        Activity history = history(id);
        Screen.click(history, "查看附件");
        Activity files = StandIn.open(StandIn.startedBy(history));
        Screen.watched = files;
        StandIn.await("the file", () -> Screen.shows(files, "报价单.pdf"));
    }

    /** Opens the approval's history from its detail screen. */
    private static Activity history(String id) {
        Activity detail = link("wbg://approve/detail?id=" + id + "&type=general");
        // Waits until the status view has its click listener, which is what opens the history.
        StandIn.await("the approval", () -> detail.findViewById(R.id.approval_status_view).hasOnClickListeners());
        detail.findViewById(R.id.approval_status_view).performClick();
        Activity history = StandIn.open(StandIn.startedBy(detail));
        Screen.watched = history;
        return history;
    }

    @Test
    public void aCommentIsAddedToTheApproval() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000002");
        String id = submitted(standIn, Colleagues.logIn(standIn, "13900000002"), "采购显示器");
        Activity detail = detail(id);
        detail.findViewById(R.id.comment_btn).performClick();
        Activity comment = StandIn.open(StandIn.startedBy(detail));
        assertTrue(comment instanceof ApprovalCommentActivity);
        ((EditText) comment.findViewById(R.id.report_content)).setText("请补充型号");
        Screen.tap(comment, R.id.next_step);
        StandIn.await("the comment", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The comment is appended to the record's reviews, so the last entry is checked. It holds
        // result 11 and the written text as cause.
        com.google.gson.JsonArray reviews = approval(standIn, id).getAsJsonArray("reviews");
        JsonObject last = reviews.get(reviews.size() - 1).getAsJsonObject();
        assertEquals("11", StandInServer.str(last, "result"));
        assertEquals("请补充型号", StandInServer.str(last, "cause"));
    }

    @Test
    public void aProjectsApprovalsAreListed() throws Exception {
        standIn.signIn();
        String token = Account.getInstance().getAccessToken();
        // Only this approval relates to project 77. The second one, submitted right after, has no
        // project.
        String id = Colleagues.api(standIn, token, "POST", "general", "{\"properties\":{\"content\":\"采购服务器\"},"
                + "\"relate\":{\"project\":[{\"id\":\"77\",\"title\":\"新官网\"}]}}").getAsJsonObject().get("id").getAsString();
        Colleagues.api(standIn, token, "PUT", "general/" + id + "/process", "{\"processId\":\"system-general\",\"status\":\"0\"}");
        submitted(standIn, token, "出差报备");
        Activity list = link("wbg://project/approval?projectId=77");
        StandIn.await("the project's approvals", () -> Screen.shows(list, "通用审批"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(R.id.pull_refresh_list);
        // The list's adapter wraps the rows with a header and footer, so the inner adapter's count
        // is checked. Exactly 1 means the unrelated approval was left out.
        assertEquals(1, ((com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount());
    }

    @Test
    public void aFormulaCountsItsDecimalNumber() throws Exception {
        standIn.signIn();
        // Takes the general form's definition and alters it before the app asks for it.
        JsonObject form = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "GET", "options/general", null).getAsJsonObject();
        com.google.gson.JsonArray children = form.getAsJsonArray("children");
        com.google.gson.JsonArray position = new com.google.gson.JsonArray();
        position.add("0");
        position.add("1");
        // Gives the second field (the amount) position 0,1, the reference the expression below
        // uses for it.
        children.get(1).getAsJsonObject().getAsJsonObject("properties").add("position", position);
        // 半额 = 金额 * 0.5
        JsonObject half = new com.google.gson.JsonParser().parse("{\"id\":\"half\",\"key\":\"half\",\"name\":\"半额\",\"type\":\"expression\","
                + "\"viewable\":true,\"editable\":true,\"weight\":\"9\",\"properties\":{\"unit\":\"元\",\"rpn\":[\"0,1\",\"0.5\",\"*\"],"
                + "\"exp\":[\"0,1\",\"*\",\"0.5\"]}}").getAsJsonObject();
        children.add(half);
        // From here on, the server answers the form request with the altered definition.
        standIn.server().on("GET", "options/general", call -> form);

        Activity created = link("wbg://approve/createbytype?type=general");
        StandIn.await("the form", () -> Screen.field(created.getWindow().getDecorView(), "请输入金额") != null);
        Screen.field(created.getWindow().getDecorView(), "请输入金额").setText("10");
        // Runs pending main-thread work so the expression recomputes after the amount changes.
        // With amount 10, 10 × 0.5 gives 5, shown as 5 元.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Screen.shows(created, "5 元"));
    }

    @Test
    public void anApprovalWhoseSavedProjectIsEmptyIsShown() throws Exception {
        standIn.signIn();
        String token = Account.getInstance().getAccessToken();
        String id = submitted(standIn, token, "采购显示器");
        JsonObject view = Colleagues.api(standIn, token, "GET", "general/" + id, null).getAsJsonObject();
        // a linked field whose project was left unchosen
        JsonObject linked = new com.google.gson.JsonParser().parse("{\"id\":\"linked\",\"key\":\"linked\",\"name\":\"关联\",\"type\":\"control\","
                + "\"viewable\":true,\"editable\":false,\"weight\":\"9\",\"properties\":{\"children\":[{\"id\":\"project\",\"key\":\"project\","
                + "\"name\":\"项目\",\"type\":\"text\",\"properties\":{}}]},\"value\":{\"project\":[]}}").getAsJsonObject();
        // The linked field is appended to the first category of the detail reply, and the override
        // below serves it. The detail must then render with an empty project list.
        view.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("children").add(linked);
        standIn.server().on("GET", "general/" + id, call -> view);

        Activity detail = detail(id);
        assertTrue(Screen.shows(detail, "采购显示器"));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsNamedAndNothingIsSent() throws Exception {
        standIn.signIn();
        Activity form = link("wbg://approve/createbytype?type=general");
        StandIn.await("the form", () -> Screen.field(form.getWindow().getDecorView(), "请输入申请内容") != null);
        // Taps next_step with the content field still empty.
        Screen.tap(form, R.id.next_step);
        assertEquals("\"申请内容\"为必填项", ShadowToast.getTextOfLatestToast());
        // The toast names the empty required field, and no create request reaches the server.
        assertNull(standIn.server().lastCall("POST", "general"));
    }
}
