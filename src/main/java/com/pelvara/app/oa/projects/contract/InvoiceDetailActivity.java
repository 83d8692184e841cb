/*
 * Shows one contract invoice fetched by id and offers the actions allowed by its status, its
 * creator, its permissions and, for new-style invoices, its approval process. onCreate takes the
 * id from the intent and calls loadInvoice. On success, initData fills the views and runs
 * updateBottomButtons. For a new invoice it then calls loadApprovalProcess, whose reply can show
 * the approve, reject or retract buttons. Clicks are throttled and routed in onViewClicked, and
 * EventBus events either reload the invoice or close the screen. With detailType 1 the screen is
 * in submit mode: only delete and a submit menu item are offered.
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
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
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
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class InvoiceDetailActivity extends ContractBaseActivity {

    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;
    /**
     * Built in initView, which runs again from initData, so a new container replaces the old views
     * before attachments are set on it.
     */
    protected AttachmentContainer attachmentContainer;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.invoice_amount)
    GeneralSingleItemView invoiceAmount;
    @BindView(R.id.invoice_type)
    GeneralSingleItemView invoiceType;
    @BindView(R.id.invoice_date)
    GeneralSingleItemView invoiceDate;
    @BindView(R.id.contract_note)
    TextView contractNote;
    @BindView(R.id.tv_content11)
    TextView tv_content11;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_retract)
    View bottomRetract;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.contract_layout)
    RelativeLayout contractLayout;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.payment_file_layout)
    LinearLayout paymentFileLayout;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;
    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;
    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;
    /**
     * Starts from the "type" extra and is overwritten by invoice.type in initData. The value 1
     * selects the inbound title, and it also feeds the field labels in initView.
     */
    private int direction;
    /**
     * Starts empty so onCreate can set its id before loading, and is replaced whole by the server
     * result in loadInvoice.
     */
    private InvoiceModel invoice = new InvoiceModel();
    //详情类型：1-提交
    protected int detailType = 2;

    /**
     * The progress dialog is dismissed in onFinish. On success a type-16 event carrying the id is
     * posted and the screen closes.
     */
    private void deleteInvoice(){
        showDialog();
        ContractsNetController.deleteInvoice(invoice.id, new IResponseData<Object>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Object outputs) {
                showToast("删除成功");
                EventBus.getDefault().post(OnContractEvent.ofType16(invoice.id));
                finish();
            }
        });
    }

    /**
     * Null until loadApprovalProcess succeeds; the history screen receives it through App.putData,
     * not through the intent.
     */
    private ApprovalModel approvalModel;
    /**
     * Set only when the invoice is in status 2 and a using process exists, then handed to
     * ContractEditActivity by openEditPage.
     */
    private boolean approvalComment;
    private void loadApprovalProcess() {
        // The trailing "/2" is sent as is; tagging with this ties the request to the activity.
        BaseRequest request = PelvaraRestClient.get("api/custom_process/get_process/" + invoice.id + "/2");
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the approval record row stops responding, so no history screen opens
                // without process data.
                approvalRecord.setEditable(false);
                Toast.makeText(InvoiceDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approvalRecord.setEditable(true);
                approvalModel = response.data;
                // A reply with no model or no review nodes also leaves the row disabled.
                if (approvalModel == null || approvalModel.getAllReviewNodes() == null) {
                    approvalRecord.setEditable(false);
                }
                // For new invoices in status 2, updateBottomButtons has hidden the bar, so only
                // this block can show it again.
                if (invoice.status == 2) {
                    if (approvalModel != null  && approvalModel.getUsingProcess() != null) {
                        approvalComment = approvalModel.getUsingProcess().isApprovalComment();
                    }

                    // True if the current user matches any approver. For types 6 and 15 the
                    // candidate user list comes from mrMap under the approver's id; other types
                    // compare the assignee id. Example: approvers [type 6 id "a", type 1 assignee
                    // u3] with mrMap a=[u1,u2]: current user u2 matches through the first entry.
                    boolean isSelfAction = false;
                    List<ApprovalPeopleModel> approver = approvalModel != null ? approvalModel.getApprover() : null;
                    Map<String, List<String>> mrMap = approvalModel != null ? approvalModel.getMrMap() : null;
                    if (approver != null) {
                        for (int i = 0; i < approver.size(); i++) {
                            ApprovalPeopleModel model = approver.get(i);
                            if (model.getType() == 6 || model.getType() == 15) {
                                List<String> users = mrMap.get(model.getId());
                                isSelfAction = isSelfAction || Account.getInstance().isCurrentUserId(users);
                            } else if (Account.getInstance().isApprovalUserId(model.getAssigneeInfo().id)) {
                                isSelfAction = true;
                            }
                        }
                    }
                    // An approver gets reject and approve; otherwise the creator gets retract;
                    // anyone else keeps the bar hidden.
                    if (isSelfAction) {
                        setBottomVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else {
                        boolean isSelfCreate = Account.getInstance().isCurrentUserId(String.valueOf(invoice.createdById));
                        if (isSelfCreate) {
                            setBottomVisibility(View.VISIBLE);
                            bottomRetract.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Always starts by hiding every button and showing the bar, then either turns on specific
     * buttons or hides the bar again. Statuses 1 and 5 let the creator edit and delete, 2 depends
     * on permission, and 3 allows abolish. Any other status hides everything.
     */
    private void updateBottomButtons() {
        hideBottomButtons();
        setBottomVisibility(View.VISIBLE);
        // Submit mode ignores status and offers only delete.
        if (detailType == 1) {
            bottomDelete.setVisibility(View.VISIBLE);
            return;
        }

        switch (invoice.status) {
            case 5:
            case 1:{
                boolean isSelfCreate = Account.getInstance().isCurrentUserId(String.valueOf(invoice.createdById));
                if (isSelfCreate) {
                    bottomEdit.setVisibility(View.VISIBLE);
                    bottomDelete.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            }
                break;

            case 2:{
                // 新版发票的按钮由审批流程接口返回后设置
                if (!invoice.newInvoice) {
                    // isType2B is checked first, so when both permissions hold only retract is
                    // shown.
                    if (ContractUtils.isType2B(invoice.permission)) {
                        bottomRetract.setVisibility(View.VISIBLE);
                    } else if (ContractUtils.isType3B(invoice.permission)) {
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else {
                        setBottomVisibility(View.GONE);
                    }
                } else {
                    setBottomVisibility(View.GONE);
                }
            }
                break;

            case 3:{
                List<String> typeAdmin = invoice.contractTypeInfo.getTypeAdmin();
                // Abolish is offered to the contract principal or to any listed type admin; a null
                // admin list skips that second check.
                if (Account.getInstance().isCurrentUserId(invoice.contractPrincipal)
                        || (typeAdmin != null && Account.getInstance().isCurrentUserId(typeAdmin))) {
                    bottomAbolish.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            }
                break;

            default:{
                hideBottomButtons();
            }
                break;

        }
    }

    /**
     * With the deep-link flag only the id is read, so detailType stays 2 and direction stays 0
     * until invoice.type arrives. Returns the flag so onCreate knows whether to read the normal
     * extras.
     */
    private boolean handleDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            invoice.id = getIntent().getStringExtra("id");
        }
        return isDeepLink;
    }

    /**
     * Runs from onCreate, after a retract, and on events 15 and 21; each success replaces the
     * invoice and reruns initData.
     */
    private void loadInvoice() {
        showDialog();
        ContractsNetController.getInvoice(invoice.id, new IResponseData<InvoiceModel>() {
            @Override
            public void onError(String s, String errorMsg) {
                super.onError(s, errorMsg);
                // Error code "10019" closes the screen; other errors go to the default handling
                // and the screen stays.
                if (TextUtils.equals(s, "10019")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(InvoiceModel reviews) {
                invoice = reviews;
                initData();
            }
        });
    };

    /**
     * Time of the last click attempt, blocked or not. Example: clicks at 0, 600 and 1300 ms: the
     * click at 600 is dropped and moves the mark to 600, so the one at 1300 (700 ms later) is
     * dropped too.
     */
    long lastClickTime = 0L;
    @Override
    protected void onViewClicked(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.approval_record) {
            // New invoices open the high history fragment with approvalModel, except in submit
            // mode; old invoices pass invoice.reviews to the plain history fragment. Both go
            // through the same App.putData key.
            if (invoice.newInvoice) {
                if (detailType != 1) {
                    App.putData("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);
                    GeneralFragmentActivity.startAction(InvoiceDetailActivity.this, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }
            } else {
                App.putData("CONTRACT_APPROVAL_RECORD_DATA", invoice.reviews);
                GeneralFragmentActivity.startAction(InvoiceDetailActivity.this, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
            }
        } else if (v.getId() == R.id.bottom_delete) {
            // Delete runs only after the user confirms in a dialog.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("确认删除吗?");
            builder.positiveText(getString(R.string.delete));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    deleteInvoice();
                }
            });
            builder.build().show();
        } else if (v.getId() == R.id.bottom_edit) {
            InvoiceCreateActivity.editInvoice(this, direction, invoice);
        } else if (v.getId() == R.id.bottom_reject){
            openEditPage(false);
        } else if (v.getId() == R.id.bottom_approval) {
            openEditPage(true);
        } else if (v.getId() == R.id.bottom_retract) {
            retractInvoice();
        } else if (v.getId() == R.id.bottom_abolish) {
            // Abolishing goes through ContractEditActivity with code 7 and a reason prompt, not
            // through a direct request here.
            ContractEditActivity.disusedRecordOrInvoice(InvoiceDetailActivity.this, invoice.id,
                    7, true, "作废发票", "请输入作废原因");
        } else if (v.getId() == R.id.contract_layout) {
            // The contract row opens the contract only when the invoice is linked to one, passing
            // invoice.type and 2.
            if (invoice != null && !TextUtils.isEmpty(invoice.contractId)) {
                ContractDetailActivity.startAction(this, invoice.contractId, invoice.type, 2);
            }
        }
    }

    /**
     * Code 4 with isApproval true means approve and false means reject; the newInvoice and
     * approvalComment flags travel along.
     */
    private void openEditPage(boolean isApproval) {
        ContractEditActivity.startAction(this, invoice.id, 4, isApproval, invoice.newInvoice, approvalComment);
    }

    private void retractInvoice() {
        showDialog();
        // On success the invoice is reloaded so buttons follow the new status, then a type-18
        // event with the id is posted.
        ContractsNetController.retractInvoice(invoice.id, new IResponseData<InvoiceModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(InvoiceModel reviews) {
                showToast("已撤回");
                loadInvoice();
                EventBus.getDefault().post(OnContractEvent.ofType18(invoice.id));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        if (!handleDeepLink()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            direction = getIntent().getIntExtra("type", 0);
            invoice.id = getIntent().getStringExtra("INVOICE_ID");
        }
        setTitle(getString(direction == 1 ? R.string.create_invoice_detail_title_in : R.string.create_invoice_detail_title_out));
        initView();
        loadInvoice();
    }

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

    /**
     * Types 12 and 17 close the screen, 15 and 21 reload it, and any other type or a null event is
     * ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 17:
            case 12:
                finish();
                break;

            case 21:
            case 15:
                loadInvoice();
                break;

        }
    }

    private void initData() {
        // Returns early on a null invoice so no view is touched.
        if (invoice == null) {
            return;
        }
        if (direction != invoice.type) {
            direction = invoice.type;
        }
        // Rebuilding here makes the labels match the direction just taken from the invoice, and
        // gives a fresh attachment container.
        initView();
        invoiceAmount.setContent(ContractUtils.formatAmountText(invoice.amount));
        invoiceType.setContent(invoice.invoiceType);
        invoiceDate.setContent(DateUtils.formatDate(invoice.invoiceDate));
        contractNote.setText(TextUtils.isEmpty(invoice.remark) ? getString(R.string.task_no_data) : invoice.remark);

        if (!TextUtils.isEmpty(invoice.contractId)) {
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            tv_content11.setText(invoice.contractName);
            // Type 2 shows the receive-invoice label; any other type shows the payment label.
            tvType.setText(getString((invoice.type == 2) ? R.string.contract_receive_invoice : R.string.contract_payment_invoice1));
        } else {
            findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }

        if (invoice.createdByIdInfo != null) {
            username.setText(invoice.createdByIdInfo.fullname == null ? "" : invoice.createdByIdInfo.fullname);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(InvoiceDetailActivity.this, String.valueOf(invoice.createdById));
                }
            });
            if(!TextUtils.isEmpty(invoice.createdByIdInfo.avatar)){
                photoView.setImageURI(ImageUtil.getImageUrl(invoice.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            }else {
                // An empty avatar clears the image.
                photoView.setImageURI("");
            }
        }

        date.setText(ContractUtils.formatDate(invoice.createdAt));
        // newAttachments fill the file list; attachments below are image URLs shown in the picture
        // container, and each section hides when its list is empty.
        if (invoice.newAttachments != null && invoice.newAttachments.size() > 0) {
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setAttachments(invoice.newAttachments);
            attachmentContainer.refreshViews();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }

        if (invoice.attachments != null && invoice.attachments.size() > 0) {
            recordPicContainer.setImageUrls(invoice.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        approvalRecord.setContent(ContractUtils.getStatusText(invoice.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColorRes(invoice.status));
        // The row is enabled here for every loaded invoice, then disabled in submit mode;
        // loadApprovalProcess may disable it again later.
        approvalRecord.setEditable(true);
        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }

        // Buttons are set from status first, because the approval process reply can only add
        // buttons on top of that state.
        updateBottomButtons();
        if (invoice.newInvoice) {
            loadApprovalProcess();
        }
    }

    /**
     * Runs from onCreate and again from every initData. Labels depend on direction with the fixed
     * code 4, and the file container is cleared and refilled with a new AttachmentContainer.
     */
    private void initView() {
        initReadOnlyItem(invoiceAmount, ContractUtils.getAmountTitle(this, direction, 4));
        initReadOnlyItem(invoiceType, ContractUtils.getWayTypeLabel(this, direction, 4));
        initReadOnlyItem(invoiceDate, ContractUtils.getDateLabel(this, direction, 4));
        initReadOnlyItem(approvalRecord, getString(R.string.approval_status_title));

        bindSingleClick(approvalRecord);
        bindSingleClick(bottomDelete);
        bindSingleClick(bottomReject);
        bindSingleClick(bottomAbolish);
        bindSingleClick(bottomEdit);
        bindSingleClick(bottomApproval);
        bindSingleClick(bottomRetract);
        bindSingleClick(contractLayout);

        attachmentContainer = new AttachmentContainer(this, false);
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getContainer());
        recordPicContainer.setAddMode(false);
    }

    /**
     * Hides every action button and the bar; updateBottomButtons relies on this to start from a
     * blank state.
     */
    private void hideBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRetract.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        setBottomVisibility(View.GONE);
    }

    /**
     * The divider line and the bar always change together.
     */
    private void setBottomVisibility(int state) {
        commentLayoutLine.setVisibility(state);
        layoutBottom.setVisibility(state);
    }

    /**
     * The endpoint is chosen by newInvoice. Both callbacks dismiss the dialog; success posts a
     * type-15 event and closes the screen.
     */
    private void submitInvoiceRecord() {
        showDialog();
        BaseRequest request = PelvaraRestClient.post((invoice.newInvoice ? "api/project/contract/invoice/highSubmit/" : "api/project/contract/invoice/submit/") + invoice.id);
        request.tag(this);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                dismissDialog();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                dismissDialog();
                showToast("创建成功");
                EventBus.getDefault().post(OnContractEvent.ofType15());
                finish();
            }
        });
    }

    /**
     * Sets no direction, so the screen starts with direction 0 until the loaded invoice supplies
     * its type.
     */
    public static void startAction(Context context, String id) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("INVOICE_ID", id);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String id, int direction) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("type", direction);
        intent.putExtra("INVOICE_ID", id);
        context.startActivity(intent);
    }

    /**
     * The only entry that sets detailType to 1, which opens the screen in submit mode.
     */
    public static void submitInvoice(Context context, String id, int direction) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("type", direction);
        intent.putExtra("INVOICE_ID", id);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //防抖动
        if (!StringUtils.isClickAllowed()){
            return true;
        }
        submitInvoiceRecord();
        return super.onOptionsItemSelected(item);
    }

}
