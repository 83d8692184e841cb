/*
 * Shows one payment or receipt record and offers only the actions allowed by its status, its flags
 * and the current user. onCreate takes the record id from deep-link or normal extras, builds the
 * static views, and loadRecord fetches the record; initData fills the views and calls
 * updateBottomButtons, and for records flagged newPayRecord loadApprovalProcess then fetches the
 * approval process and may reveal reject/approve or retract buttons. Clicks go through
 * onViewClicked with a one-second debounce and lead to delete, retract, edit, approve/reject,
 * abolish or history screens. EventBus events of type 7 or 8 reload the record and 10 or 12 close
 * the screen. detailType 1 is a submit mode with only a delete button and a submit menu item.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractHighApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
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
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 收付款详情Activity
 */
public class RecordDetailActivity extends ContractBaseActivity {
    @BindView(R.id.contract_layout)
    RelativeLayout contractLayout;
    @BindView(R.id.tv_content11)
    TextView tv_content11;
    @BindView(R.id.tv_type)
    TextView tvType;

    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.contract_note)
    TextView contractNote;
    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;
    @BindView(R.id.payment_amount)
    GeneralSingleItemView paymentAmount;
    @BindView(R.id.payment_type)
    GeneralSingleItemView paymentType;
    @BindView(R.id.payment_date)
    GeneralSingleItemView paymentDate;
    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;
    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.bottom_retract)
    View bottomRetract;
    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;
    @BindView(R.id.payment_psn)
    GeneralSingleItemView paymentPsn;
    @BindView(R.id.payment_file_layout)//付款凭证
            LinearLayout paymentFileLayout;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;

    /**
     * Recreated on every initView call, so each load puts a fresh file grid into
     * paymentFileContainer.
     */
    protected AttachmentContainer attachmentContainer;
    /**
     * Starts as an empty model so onCreate can store the contractSpec extra before loading;
     * loadRecord replaces it wholesale, dropping that extra.
     */
    private RecordModel record = new RecordModel();
    /**
     * 1 is the submit mode set by submitRecord: only delete is shown, the approval row is not
     * clickable and the submit menu item appears; the default is 2.
     */
    protected int detailType = 2;
    /**
     * Chooses labels and title; 1 gives the payment title, and after loading it follows
     * record.type.
     */
    private int recordType;
    private String recordId;
    /**
     * Time of the last accepted click, used by the debounce in onViewClicked.
     */
    long lastClickTime = 0l;
    /**
     * Set only by loadApprovalProcess, so it stays null until that request succeeds or when the
     * record is not newPayRecord.
     */
    private ApprovalModel approvalModel;
    /**
     * Taken from the process in use and forwarded to ContractEditActivity on approve or reject.
     */
    private boolean approvalComment;

    /**
     * Deletes by record.id under a progress dialog; the success path posts a type 12 event for
     * lists and finishes, and this activity, being registered, also receives that event.
     */
    private void deleteRecord() {
        showDialog();
        ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Object o) {
                showToast("删除成功");
                EventBus.getDefault().post(OnContractEvent.ofType12(record.id));//通知相关列表刷新
                finish();
            }
        });
    }

    /**
     * GETs the approval process for the record (path suffix "/1") tagged with this activity; the
     * approval row stays clickable only when the model and its review nodes exist.
     */
    private void loadApprovalProcess() {
        BaseRequest baseRequest = PelvaraRestClient.get("api/custom_process/get_process/" + record.id + "/1");
        baseRequest.tag(this);
        ((GetRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onError(String code, String msg) {
                approvalRecord.setEditable(false);
                Toast.makeText(RecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approvalRecord.setEditable(true);
                approvalModel = response.data;
                if (approvalModel == null || approvalModel.getAllReviewNodes() == null) {

                    approvalRecord.setEditable(false);
                }
                // With status 2, updateBottomButtons hid the bar for newPayRecord records, so this
                // callback decides which buttons appear.
                if (record.status == 2) {
                    if (approvalModel != null && approvalModel.getUsingProcess() != null) {
                        approvalComment = approvalModel.getUsingProcess().isApprovalComment();
                    }
                    List<ApprovalPeopleModel> approvalList = approvalModel != null ? approvalModel.getApprover() : null;
                    Map<String, List<String>> mrMap = approvalModel != null ? approvalModel.getMrMap() : null;
                    boolean isApprover = false;
                    if (approvalList != null) {
                        for (int i = 0; i < approvalList.size(); i++) {
                            ApprovalPeopleModel model = approvalList.get(i);
                            // Approvers of type 6 or 15 stand for groups: the user counts when
                            // listed under mrMap for that approver id; other types compare the
                            // assignee id. Example: approvers [type 6 id "a", type 1 assignee 42]
                            // match a user in mrMap["a"] or user 42, and the || keeps an earlier
                            // match.
                            if (model.getType() == 6 || model.getType() == 15) {
                                List<String> ids = mrMap.get(model.getId());
                                isApprover = isApprover || Account.getInstance().isCurrentUserId(ids);
                            } else {
                                if (Account.getInstance().isApprovalUserId(model.getAssigneeInfo().id)) {
                                    isApprover = true;
                                }
                            }
                        }
                    }

                    // Approvers get reject and approve; otherwise only the creator gets retract,
                    // and anyone else keeps the hidden bar.
                    if (isApprover) {
                        setBottomBarVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else {
                        if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                            setBottomBarVisibility(View.VISIBLE);
                            bottomRetract.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Resets all buttons, shows the bar, then hides it again in each branch where no button
     * applies, so the bar never shows empty.
     */
    private void updateBottomButtons() {
        hideBottomButtons();
        setBottomBarVisibility(View.VISIBLE);
        if (detailType == 1) {
            bottomDelete.setVisibility(View.VISIBLE);
        } else {
            switch (record.status) {
                case 2:
                    // New-style records leave the bar hidden here; loadApprovalProcess, run after
                    // this, may show it.
                    if (record.newPayRecord) {
                        setBottomBarVisibility(View.GONE);
                    } else {
                        // Legacy records use the permission value: one check gives retract, the
                        // other gives reject and approve.
                        if (ContractUtils.isType2B(record.permission)) {//撤回
                            bottomRetract.setVisibility(View.VISIBLE);
                        } else if (ContractUtils.isType3B(record.permission)) {//驳回 通过
                            bottomReject.setVisibility(View.VISIBLE);
                            bottomApproval.setVisibility(View.VISIBLE);
                        } else {
                            setBottomBarVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                case 5://可编辑、删除
                    // Statuses 1 and 5 let only the creator edit or delete.
                    if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                        bottomEdit.setVisibility(View.VISIBLE);
                        bottomDelete.setVisibility(View.VISIBLE);
                    } else {
                        setBottomBarVisibility(View.GONE);
                    }
                    break;
                case 3://可作废
                    // Status 3 lets the contract principal or any type admin abolish; a null admin
                    // list just skips that check.
                    List<String> typeAdmin = record.contractTypeInfo.getTypeAdmin();
                    if (Account.getInstance().isCurrentUserId(record.contractPrincipal)
                            || (typeAdmin != null && Account.getInstance().isCurrentUserId(typeAdmin))) {
                        bottomAbolish.setVisibility(View.VISIBLE);
                    } else {
                        setBottomBarVisibility(View.GONE);
                    }
                    break;
                default:
                    hideBottomButtons();
                    break;
            }
        }
    }


    /**
     * With the deep-link flag only the "id" extra is read, and onCreate skips the other extras, so
     * detailType stays 2 and recordType 0 until the record loads.
     */
    private boolean readDeepLinkFlag() {
        boolean deepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (deepLinkFlag) {
            recordId = getIntent().getStringExtra("id");
        }
        return deepLinkFlag;
    }

    /**
     * Loads by recordId under a progress dialog; after the base error handling, codes 10010 and
     * 10015 close the screen while other errors leave it open.
     */
    private void loadRecord() {
        showDialog();
        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                if (TextUtils.equals(code, "10010") || TextUtils.equals(code, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel recordModel) {
                // The server model replaces the local one, then initData rebuilds the views from
                // it.
                record = recordModel;
                initData();
            }
        });

    }

    /**
     * Opens the edit screen in mode 3; agree is true for approve and false for reject, passing the
     * record's flag and approvalComment.
     */
    private void openContractEdit(boolean agree) {
        ContractEditActivity.startAction(this, recordId, 3, agree, record.newPayRecord, approvalComment);
    }

    /**
     * Retracts by record.id; on success it reloads and posts a type 7 event, which this activity
     * also handles by reloading.
     */
    private void retractRecord() {
        showDialog();
        ContractsNetController.retractPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel recordModel) {
                showToast("已撤回");
                loadRecord();
                EventBus.getDefault().post(OnContractEvent.ofType7());
            }
        });
    }

    /**
     * The divider and the bar are always shown or hidden together.
     */
    private void setBottomBarVisibility(int visibility) {
        commentLayoutLine.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

    /**
     * A null record leaves the screen unchanged. initView runs again so labels match the loaded
     * type, and it also rebinds clicks and replaces the attachment grid.
     */
    private void initData() {
        if (record == null) return;
        if (recordType != record.type) {
            recordType = record.type;
        }
        initView();

        paymentAmount.setContent(ContractUtils.formatAmountText(record.amount));
        paymentType.setContent(record.payType);
        paymentDate.setContent(DateUtils.formatDate(record.payDate));

        // A missing payer shows an empty value rather than failing.
        paymentPsn.setContent(record.payPsnInfo != null ? record.payPsnInfo.fullname : "");

        // An empty remark shows the no-data string instead of a blank.
        contractNote.setText(TextUtils.isEmpty(record.remark) ? getString(R.string.task_no_data) : record.remark);

        UserMeta userInfo = record.createdByIdInfo;
        if (userInfo != null) {
            username.setText(userInfo.fullname == null ? "" : userInfo.fullname);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(RecordDetailActivity.this, String.valueOf(record.createdById));
                }
            });
            // The avatar uses the small image URL; an empty avatar sets an empty URI so no old
            // picture remains.
            if (!TextUtils.isEmpty(record.createdByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.getImageUrl(record.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }

        }

        date.setText(ContractUtils.formatDate(record.createdAt));
        tv_content11.setText(record.contractName);
        // The arrow depends on record.contractId, while the click in onViewClicked checks
        // contractSpec.contractId.
        findViewById(R.id.img_arrow).setVisibility(TextUtils.isEmpty(record.contractId) ? View.GONE : View.VISIBLE);

        if (record.contractSpec != null && !TextUtils.isEmpty(record.contractSpec.contractId)) {
            // Builds the term label from order and execute date, e.g. order 3 gives "3期  "
            // followed by the formatted date; without a spec contract id it is blank.
            tvType.setText(record.contractSpec.order + "期  " + ContractUtils.formatDate(record.contractSpec.executeDate));
        } else {
            tvType.setText("");
        }

        // newAttachments feed the file grid and attachments feed the picture strip; each section
        // is hidden when its list is null or empty.
        if (record.newAttachments != null && record.newAttachments.size() > 0) {
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setFileList(record.newAttachments);
            attachmentContainer.refreshViews();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }

        if (record.attachments != null && record.attachments.size() > 0) {
            recordPicContainer.setImageUrls(record.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // Status text and colour come from ContractUtils; submit mode makes the row not clickable.
        approvalRecord.setContent(ContractUtils.getStatusText(record.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColorRes(record.status));
        approvalRecord.setEditable(true);
        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }
        updateBottomButtons();
        // Runs after updateBottomButtons so the process result can override the buttons chosen
        // there.
        if (record.newPayRecord) {
            loadApprovalProcess();
        }
    }


    /**
     * Called from onCreate with the intent type and again from initData with the loaded type;
     * labels depend on recordType.
     */
    private void initView() {
        initReadOnlyItem(paymentAmount, ContractUtils.getAmountLabel(this, recordType));
        initReadOnlyItem(paymentType, ContractUtils.getWayLabel(this, recordType));
        initReadOnlyItem(paymentDate, ContractUtils.getTimeLabel(this, recordType));
        initReadOnlyItem(paymentPsn, ContractUtils.getGatheringLabel(this, recordType));
        initReadOnlyItem(approvalRecord, getString(R.string.approval_status_title));
        bindSingleClick(approvalRecord);
        bindSingleClick(bottomDelete);
        bindSingleClick(bottomReject);
        bindSingleClick(bottomAbolish);
        bindSingleClick(bottomEdit);
        bindSingleClick(bottomApproval);
        bindSingleClick(bottomRetract);
        bindSingleClick(contractLayout);

        // removeAllViews first so repeated calls do not stack file grids.
        attachmentContainer = new AttachmentContainer(this, false);
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getFileGridView());
        // Pictures here are display only.
        recordPicContainer.setAddMode(false);
    }

    /**
     * Hides every action button and the bar; updateBottomButtons and the default status case start
     * from this.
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
     * newPayRecord selects the highSubmit endpoint, otherwise submit. Success posts a type 8 event
     * and finishes; an error shows the message and keeps the screen.
     */
    private void submitToApproval() {
        showDialog();
        BaseRequest baseRequest;
        if (record.newPayRecord) {
            baseRequest = PelvaraRestClient.post("api/project/contract/funds/highSubmit/" + record.id);
        } else {
            baseRequest = PelvaraRestClient.post("api/project/contract/funds/submit/" + record.id);
        }
        baseRequest.tag(this);
        ((PostRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                showToast(msg);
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
     * The extra keys set by these starters are the ones onCreate reads; without "type" recordType
     * defaults to 0.
     */
    public static void startAction(Context context, String recordId) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String recordId, int recordType) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", recordType);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }


    public static void startAction(Context context, ContractSpec contractSpec, String recordId, int recordType) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", recordType);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", contractSpec);
        context.startActivity(intent);
    }

    /**
     * Opens the detail in submit mode (detailType 1).
     */
    public static void submitRecord(Context context, String recordId, int recordType) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", recordType);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onViewClicked(View v) {
        // Clicks within 1000 ms of the last accepted click are dropped, and only accepted clicks
        // reset the time: clicks at 0, 600 and 1200 ms run the first and third.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.approval_record) {
            // New-style records pass approvalModel through App data to the high history screen,
            // except in submit mode; legacy records pass record.reviews to the plain history
            // screen.
            if (record.newPayRecord) {
                if (detailType != 1) {
                    App.putData("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);

                    GeneralFragmentActivity.startAction(this, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }
            } else {
                App.putData("CONTRACT_APPROVAL_RECORD_DATA", record.reviews);

                GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
            }
        } else if (v.getId() == R.id.bottom_delete) {
            //弹框
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Deletion runs only from the positive button; cancel just closes the dialog.
            builder.content("确认删除吗?")
                    .positiveText(getString(R.string.delete))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteRecord();
                        }
                    }).build().show();
        } else if (v.getId() == R.id.bottom_edit) {
            RecordCreateActivity.editRecord(this, recordType, record.id);
        } else if (v.getId() == R.id.bottom_reject) {
            openContractEdit(false);
        } else if (v.getId() == R.id.bottom_approval) {
            openContractEdit(true);
        } else if (v.getId() == R.id.bottom_retract) {
            retractRecord();
        } else if (v.getId() == R.id.bottom_abolish) {
            // Abolish opens the edit screen in mode 6 with a title and a reason hint.
            ContractEditActivity.disusedRecordOrInvoice(this, recordId, 6, true, "作废记录", "请输入作废原因");
        } else if (v.getId() == R.id.contract_layout) {
            // Opens the contract using record.contractId, but only when the spec carries a
            // contract id.
            if (record != null && record.contractSpec != null && !TextUtils.isEmpty(record.contractSpec.contractId)) {
                ContractDetailActivity.startAction(RecordDetailActivity.this, record.contractId, record.type, 2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before any is used, and EventBus registration is undone in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        if (!readDeepLinkFlag()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            recordType = getIntent().getIntExtra("type", 0);
            record.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
            recordId = getIntent().getStringExtra("RECORD_ID");
        }
        // The title is set once here; recordType 0 from a deep link or a missing extra gives the
        // receive title.
        setTitle(getString(recordType == 1 ? R.string.create_payment_detail_title : R.string.create_receive_detail_title));
        // initView runs before loadRecord so buttons have listeners before the data arrives.
        initView();
        loadRecord();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only submit mode shows the create item, retitled as submit and without an icon.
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
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        // Types 10 and 12 close the screen; 7 and 8 reload the record; other types are ignored.
        switch (event.type) {
            case 10:
            case 12:
                finish();
                break;
            case 7:
            case 8:
                loadRecord();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When isClickAllowed fails the selection is consumed with no action; otherwise the record
        // is submitted and the item still goes to the superclass.
        if (!StringUtils.isClickAllowed()) {
            return true;
        }
        submitToApproval();
        return super.onOptionsItemSelected(item);
    }
}
