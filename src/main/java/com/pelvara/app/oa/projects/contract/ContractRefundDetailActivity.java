/*
 * Shows one contract refund record with its parent contract, and offers the current user the
 * actions allowed on it. onCreate reads the record and contract ids from the intent (a deep link
 * supplies only the record id), binds the views, then starts loading both the contract and the
 * record. When the record arrives, initData fills the fields and attachments and picks the
 * bottom-bar buttons from detailType, record.status and permissions. For newPayRecord records
 * whose status is not 1, it then fetches the approval process, which may reveal more buttons.
 * Button taps go through onViewClicked, and EventBus events of types 7 and 8 reload the record
 * while types 10 and 12 close the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractHighApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * The helpers used below (showDialog, dismissDialog, showToast, initToolbar, initReadOnlyItem,
 * bindSingleClick) and the onViewClicked hook come from ContractBaseActivity.
 */
public class ContractRefundDetailActivity extends ContractBaseActivity {
    /**
     * Status row of the record; tapping it opens the approval history. Its editable flag is
     * switched by initViews, initData and loadApprovalProcess.
     */
    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;
    @BindView(R.id.refund_amount)
    GeneralSingleItemView refundAmount;
    @BindView(R.id.refund_type)
    GeneralSingleItemView refundType;
    /**
     * Shows record.remark, or a placeholder string when the remark is empty.
     */
    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.payment_date)
    GeneralSingleItemView paymentDate;
    @BindView(R.id.layout_file)
    LinearLayout layoutFile;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractPicContainer;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    /**
     * Shown and hidden together with commentLayoutLine through setBottomBarVisibility, never on
     * its own.
     */
    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.bottom_retract)
    View bottomRetract;
    @BindView(R.id.layout_pic)
    LinearLayout layoutPic;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;
    /**
     * This and the following contract text views are filled only by bindContractInfo, from the
     * contract response.
     */
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_customer_type)
    TextView tvCustomerType;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_contract_amount)
    TextView tvContractAmount;
    @BindView(R.id.tv_receiving_amount)
    TextView tvReceivingAmount;
    @BindView(R.id.tv_completion)
    TextView tvCompletion;
    @BindView(R.id.tv_due_date)
    TextView tvDueDate;
    @BindView(R.id.tv_sign_date)
    TextView tvSignDate;
    @BindView(R.id.tv_signatory_customer)
    TextView tvSignatoryCustomer;
    @BindView(R.id.tv_signatory_our)
    TextView tvSignatoryOur;
    @BindView(R.id.tv_contract_note)
    TextView tvContractNote;
    @BindView(R.id.tv_refund_note)
    TextView tvRefundNote;


    /**
     * Created in initViews; initData uses it, so initViews must run before loadRecord's success
     * callback fills the screen.
     */
    private AttachmentContainer attachmentContainer;
    /**
     * Null after a deep link, then taken from the loaded record so the contract can still be
     * fetched.
     */
    private String contractId;
    private String recordId;
    /**
     * Null until loadRecord succeeds; the click handlers and button logic dereference it.
     */
    private RecordModel record;
    /**
     * Set by loadApprovalProcess and handed to the high-approval history screen through
     * App.putData.
     */
    private ApprovalModel approvalModel;
    /**
     * Set only when the record has status 2 and the fetched process has a using process; forwarded
     * to ContractEditActivity.
     */
    private boolean approvalCommentEnabled;
    /**
     * 1 when opened through submitRefund, otherwise 2; a deep link keeps the default 2.
     */
    protected int detailType = 2;

    /**
     * Deletes the pay record. On success it posts a type 12 event and closes; the progress dialog
     * is dismissed in onFinish whatever the outcome.
     */
    private void deleteContract() {
        showDialog();
        ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Object data) {
                showToast("删除成功");
                EventBus.getDefault().post(OnContractEvent.ofType12(record.id));
                finish();
            }
        });
    }

    /**
     * Fills the contract summary from the contract response; a null model leaves the views
     * untouched.
     */
    private void bindContractInfo(ContractModel model) {
        if (model == null) return;
        tvName.setText(model.name);
        tvNumber.setText(model.number);
        tvCustomerName.setText(model.supplier.name);
        tvCustomerType.setText(model.supplier.supplierType);
        // signDate and dueDate are turned into strings before DateUtils formats them.
        tvSignDate.setText(DateUtils.formatDate(String.valueOf(model.signDate)));
        tvDueDate.setText(DateUtils.formatDate(String.valueOf(model.dueDate)));
        tvContractAmount.setText(model.amount);
        tvReceivingAmount.setText(model.payReceive.received);
        // Completion is received divided by amount, times 100, truncated by the int cast: received
        // "2500" of amount "10000" gives 25, shown as "25%"; 33.33 would show as "33%".
        tvCompletion.setText((int) (StringUtils.toDouble(model.payReceive.received) / StringUtils.toDouble(model.amount) * 100) + "%");
        tvSignatoryOur.setText(model.signPsnInfo.fullname);
        tvSignatoryCustomer.setText(model.customSigner);
        tvContractNote.setText(model.remark);
    }

    /**
     * Opens the record in view mode; no detail-type extra is set, so detailType stays 2.
     */
    public static void start(Context context, String recordId, String contractId) {
        Intent intent = new Intent(context, ContractRefundDetailActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }

    /**
     * Opens the record in submit mode (detailType 1): the toolbar shows a submit item and the
     * bottom bar offers only delete.
     */
    public static void submitRefund(Context context, String recordId, String contractId) {
        Intent intent = new Intent(context, ContractRefundDetailActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    /**
     * Fetches the custom approval process for this record. request.tag(this) ties the request to
     * this activity.
     */
    private void loadApprovalProcess() {
        BaseRequest request = PelvaraRestClient.get("api/custom_process/get_process/" + record.id + "/1");
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                // Without a process, the status row cannot be tapped to open the history.
                approvalRecord.setEditable(false);
                Toast.makeText(ContractRefundDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approvalRecord.setEditable(true);
                approvalModel = response.data;
                // The history stays reachable only when the process has review nodes.
                if (approvalModel == null || approvalModel.getAllReviewNodes() == null) {
                    approvalRecord.setEditable(false);
                }
                // The approver check runs only for status 2; for other statuses only the editable
                // flag changes.
                if (record.status == 2) {
                    if (approvalModel != null && approvalModel.getUsingProcess() != null) {
                        approvalCommentEnabled = approvalModel.getUsingProcess().isApprovalComment();
                    }

                    List<ApprovalPeopleModel> list = approvalModel != null ? approvalModel.getApprover() : null;
                    Map<String, List<String>> mrs = approvalModel != null ? approvalModel.getMrMap() : null;
                    boolean isApprovalUserId = false;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ApprovalPeopleModel model = list.get(i);
                            // For approver types 6 and 15, the assignees are looked up in mrMap
                            // under the approver id. For every other type, the approver's single
                            // assignee id is checked. Any match makes the current user an
                            // approver.
                            if (model.getType() == 6 || model.getType() == 15) {
                                List<String> assignList = mrs.get(model.getId());
                                if (Account.getInstance().isCurrentUserId(assignList)) {
                                    isApprovalUserId = true;
                                }
                            } else {
                                if (Account.getInstance().isApprovalUserId(model.getAssigneeInfo().id)) {
                                    isApprovalUserId = true;
                                }
                            }
                        }
                    }
                    // An approver gets reject and approve. Otherwise the record's creator gets
                    // retract. Anyone else keeps the bar as updateBottomButtons left it, which for
                    // status 2 newPayRecord records is hidden.
                    if (isApprovalUserId) {
                        setBottomBarVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                        setBottomBarVisibility(View.VISIBLE);
                        bottomRetract.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Resets every button and shows the bar. Each branch then either reveals its buttons or hides
     * the bar again, so nothing from an earlier reload leaks through.
     */
    private void updateBottomButtons() {
        hideBottomButtons();
        setBottomBarVisibility(View.VISIBLE);
        if (detailType == 1) { // 提交新纪录
            bottomDelete.setVisibility(View.VISIBLE);
        } else {
            // Statuses 1 and 5: only the creator may edit or delete.
            switch (record.status) {
                case 1:
                case 5:
                    if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                        bottomEdit.setVisibility(View.VISIBLE);
                        bottomDelete.setVisibility(View.VISIBLE);
                    } else {
                        setBottomBarVisibility(View.GONE);
                    }
                    break;
                // For newPayRecord records the bar is hidden here, and loadApprovalProcess decides
                // later whether to reveal it. Older records rely on the permission checks in
                // ContractUtils.
                case 2:
                    if (record.newPayRecord) {
                        setBottomBarVisibility(View.GONE);
                    } else {
                        if (ContractUtils.isType2B(record.permission)){
                            bottomRetract.setVisibility(View.VISIBLE);
                        } else if (ContractUtils.isType3B(record.permission)) {
                            bottomReject.setVisibility(View.VISIBLE);
                            bottomApproval.setVisibility(View.VISIBLE);
                        } else {
                            setBottomBarVisibility(View.GONE);
                        }
                    }
                    break;
                // Status 3: only users listed as admins of the contract type see the abolish
                // button.
                case 3:
                    List<String> tenant_admin = record.contractTypeInfo.getTypeAdmin();
                    if (tenant_admin != null && Account.getInstance().isCurrentUserId(tenant_admin)) {
                        bottomAbolish.setVisibility(View.VISIBLE);
                    } else {
                        setBottomBarVisibility(View.GONE);
                    }
                    break;
                // Any other status leaves every button and the bar hidden.
                default:
                    hideBottomButtons();
            }
        }
    }

    /**
     * Rebuilds the whole screen from record; it runs on every reload and returns early if no
     * record is loaded.
     */
    private void initData() {
        if (record == null) return;
        refundAmount.setContent(ContractUtils.formatAmountText(record.amount));
        refundType.setContent(record.payType);
        contractNote.setText(TextUtils.isEmpty(record.remark) ? getString(R.string.task_no_data) : record.remark);
        paymentDate.setContent(DateUtils.formatDate(record.payDate));

        // New-style file attachments go into the attachment container, whose view is removed and
        // re-added so a reload does not stack copies.
        List<CommonFileModel> fileList = record.newAttachments;
        if (fileList != null && fileList.size() > 0) {
            layoutFile.setVisibility(View.VISIBLE);
            attachmentContainer.setFileList(record.newAttachments);
            attachmentContainer.refreshViews();
            contractFileContainer.removeAllViews();
            contractFileContainer.addView(attachmentContainer.getContainer());
        } else {
            layoutFile.setVisibility(View.GONE);
        }

        // Plain URL attachments are shown as images; the image section is hidden when there are
        // none.
        List<String> imageList = record.attachments;
        if (imageList != null && imageList.size() > 0) {
            contractPicContainer.setImageUrls(record.attachments);
            layoutPic.setVisibility(View.VISIBLE);
        } else {
            layoutPic.setVisibility(View.GONE);
        }
        approvalRecord.setContent(ContractUtils.getStatusText(record.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColorRes(record.status));
        approvalRecord.setEditable(true);
        // In submit mode the record has no approval history to open, so the status row is not
        // tappable.
        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }
        updateBottomButtons();
        // The approval process is fetched only for newPayRecord records past status 1; older
        // records show their history from record.reviews.
        if (record.newPayRecord && record.status != 1) {
            loadApprovalProcess();
        }
    }

    /**
     * Sets up the read-only rows, routes taps on the status row and every bottom button to
     * onViewClicked, and prepares the attachment views.
     */
    private void initViews() {
        initReadOnlyItem(approvalRecord, getString(R.string.approval_status_title));
        approvalRecord.setEditable(true);
        initReadOnlyItem(refundAmount, "退款金额");
        refundAmount.setEditable(false);
        initReadOnlyItem(refundType, "退款类型");
        refundType.setEditable(false);
        initReadOnlyItem(paymentDate, "退款日期");
        paymentDate.setEditable(false);

        bindSingleClick(approvalRecord);
        bindSingleClick(bottomDelete);
        bindSingleClick(bottomReject);
        bindSingleClick(bottomAbolish);
        bindSingleClick(bottomEdit);
        bindSingleClick(bottomApproval);
        bindSingleClick(bottomRetract);

        // The attachment container is attached empty here and filled later by initData; the image
        // grid is switched out of add mode.
        attachmentContainer = new AttachmentContainer(this, false);
        contractFileContainer.removeAllViews();
        contractFileContainer.addView(attachmentContainer.getContainer());
        contractPicContainer.setAddMode(false);
    }

    /**
     * Skipped while contractId is unknown; loadRecord calls it again once the record supplies the
     * id.
     */
    private void loadContract() {
        if (TextUtils.isEmpty(contractId)) return;
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onSuccess(ContractModel data) {
                bindContractInfo(data);
            }
        });
    }

    /**
     * Loads the record behind a progress dialog; every reload refreshes the screen through
     * initData.
     */
    private void loadRecord() {
        showDialog();
        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onError(String errCode, String errMsg) {
                // Default error handling runs first; then either of the two listed error codes
                // closes the screen.
                super.onError(errCode, errMsg);
                if (TextUtils.equals(errCode, "10010") || TextUtils.equals(errCode, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel data) {
                record = data;
                initData();
                // The contract is fetched here only when the intent gave no contract id.
                if (TextUtils.isEmpty(contractId)) {
                    contractId = record.contractId;
                    loadContract();
                }
            }
        });
    }

    /**
     * Opens ContractEditActivity with action 3 for this record. The reject button passes false and
     * the approve button passes true.
     */
    private void openEditPage(boolean isFirstReject) {
        ContractEditActivity.startAction(this, recordId, 3, isFirstReject, record.newPayRecord, approvalCommentEnabled);
    }

    /**
     * Retracts the record. On success it reloads the record and posts a type 7 event; this
     * activity also receives that event, and its onEventMainThread calls loadRecord too.
     */
    private void retractRecord() {
        showDialog();
        ContractsNetController.retractPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel data) {
                showToast("已撤回");
                loadRecord();
                EventBus.getDefault().post(OnContractEvent.ofType7());
            }
        });
    }

    /**
     * The divider above the bar follows the bar's visibility.
     */
    private void setBottomBarVisibility(int visibility) {
        commentLayoutLine.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

    /**
     * Hides all six action buttons and the bar itself.
     */
    private void hideBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRetract.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
    }

    /**
     * Chooses the endpoint from newPayRecord: "api/project/contract/funds/highSubmit/<id>" for
     * new-style records, "api/project/contract/funds/submit/<id>" otherwise. Success posts a type
     * 8 event and closes the screen.
     */
    private void submitRecord() {
        showDialog();
        BaseRequest request = PelvaraRestClient.post("api/project/contract/funds/" + (record.newPayRecord ? "highSubmit/" : "submit/") + record.id);
        request.tag(this);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onError(String errCode, String errMsg) {
                dismissDialog();
                showToast(errMsg);
            }

            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                dismissDialog();
                showToast("创建成功");
                EventBus.getDefault().post(OnContractEvent.ofType8());
                finish();
            }
        });
    }

    /**
     * Dispatches taps on the status row and the bottom buttons. Every branch except edit
     * dereferences record, directly or through a method it calls.
     */
    @Override
    protected void onViewClicked(View view) {
        if (view.getId() == R.id.approval_record) {
            // New-style records show the fetched approval model, but not in submit mode. Older
            // records pass record.reviews to the plain history fragment under the same App.putData
            // key.
            if (record.newPayRecord) {
                if (detailType != 1) {
                    App.putData("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);
                    GeneralFragmentActivity.startAction(this, ContractHighApprHistFragment.class,
                            getString(R.string.contract_approval_record_str));
                }
            } else {
                App.putData("CONTRACT_APPROVAL_RECORD_DATA", record.reviews);
                GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class,
                        getString(R.string.contract_approval_record_str));
            }
        } else if (view.getId() == R.id.bottom_delete) {
            // Delete asks for confirmation first; only the positive button calls deleteContract.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("确认删除吗?");
            builder.positiveText(getString(R.string.delete));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteContract();
                }
            });
            builder.build().show();
        } else if(view.getId() == R.id.bottom_edit) {
            ContractApplyRefundActivity.editRefund(this, recordId, contractId);
        } else if (view.getId() == R.id.bottom_reject) {
            openEditPage(false);
        } else if (view.getId() == R.id.bottom_approval) {
            openEditPage(true);
        } else if (view.getId() == R.id.bottom_retract) {
            retractRecord();
        } else if (view.getId() == R.id.bottom_abolish) {
            // Abolishing opens the edit screen with action 6, asking the user for a reason.
            ContractEditActivity.disusedRecordOrInvoice(this, recordId, 6, true, "作废记录", "请输入作废原因");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_refund_detail_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("合同退款详情");
        // Registered before loading starts so events raised by other screens are not missed;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // A deep link carries only the record id, so contractId stays null and the contract is
        // loaded after the record arrives.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            recordId = getIntent().getStringExtra("id");
        } else {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            contractId = getIntent().getStringExtra("CONTRACT_ID");
            recordId = getIntent().getStringExtra("RECORD_ID");
        }
        initViews();
        loadContract();
        loadRecord();
    }

    /**
     * The submit menu item is inflated only in submit mode; view mode shows no extra items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (detailType == 1) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
            menu.findItem(R.id.action_create).setTitle("提交");
            menu.findItem(R.id.action_create).setIcon(null);
            menu.findItem(R.id.action_create).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread by EventBus for each posted OnContractEvent. Types 7 and 8 reload
     * the record, types 10 and 12 close the screen, and all other types are ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        switch (event.type) {
            case 7:
            case 8:
                loadRecord();
                break;
            case 10:
            case 12:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rapid repeat taps are swallowed here by returning true; every selection that passes this
        // throttle calls submitRecord.
        if (!StringUtils.isClickAllowed()) return true;
        submitRecord();
        return super.onOptionsItemSelected(item);
    }
}
