/*
 * Shows one CRM approval, fetched by the id passed in through buildIntent, and lets the user pass,
 * cancel, reject or edit its description. onCreate registers with EventBus and calls loadApproval.
 * The load callback stores the result in approval, which bindApprovalData, the click listener and
 * the action methods all read. The title, panels and buttons shown depend on approvalType ("DEAL"
 * or "REFUND"), on status, and on the operations list the server returns. Pass and cancel set
 * operationType and go through dispatchApprovalAction to the deal or refund call, and a successful
 * call posts DealCrmApprovalEvent, which onEvent answers by closing the screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import de.greenrobot.event.EventBus;

public class CrmApprovalDetailActivity extends RootActivity {
    /**
     * Extra key read in onCreate; when the extra is missing, approvalId falls back to 0.
     */
    public static final String APPROVAL_ID = "approval_id";
    /**
     * Operation codes assigned to operationType and sent as the operation argument of processDeal
     * or processRefund.
     */
    public static final String PASS = "PASS";
    public static final String REJECT = "REJECT";
    public static final String CANCEL = "CANCEL";
    /**
     * Character limit passed to CrmUpdateActivity when the deal description is edited.
     */
    public static final int MAX_DESCRIPTION = 5000;
    @BindView(R.id.approval_creator_avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.tv_approval_creator_name)
    TextView tvContactName;
    @BindView(R.id.tv_approval_contract_name)
    TextView tvContractName;
    @BindView(R.id.tv_approval_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_refund_reason)
    TextView tvRefundReason;
    @BindView(R.id.tv_crm_approval_status)
    TextView tvState;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_approval_description)
    TextView tvDescription;
    @BindView(R.id.tv_approval_submit_time)
    TextView tvApprovalSubmitTime;
    @BindView(R.id.tv_approval_finish_time)
    TextView tvApprovalFinishTime;
    @BindView(R.id.tv_approval_people)
    TextView tvApprovalPerson;
    @BindView(R.id.linear_layout_approval_contract)
    LinearLayout layoutContract;
    @BindView(R.id.layout_bottom_operation)
    LinearLayout layoutOperation;
    @BindView(R.id.img_reject_approval)
    ImageView imgState;
    @BindView(R.id.layout_reject_approval)
    FrameLayout btnReject;
    @BindView(R.id.layout_pass_approval)
    FrameLayout btnPass;
    @BindView(R.id.layout_bottom_cancel)
    FrameLayout btnCancel;
    @BindView(R.id.rl_approval_description)
    RelativeLayout layoutDescription;
    @BindView(R.id.layout_refund_reason)
    View layoutRefundReason;
    @BindView(R.id.tv_reject_approval_reason)
    TextView tvRejectReason;
    /**
     * Read from the launching intent; every server call on this screen uses it as its key.
     */
    private long approvalId;
    /**
     * Null until the loadApproval callback fills it, and replaced on every reload.
     */
    private CrmApproval approval;
    /**
     * Set by passApproval or cancelApproval just before dispatchApprovalAction sends it, so it
     * holds the latest choice.
     */
    private String operationType;
    /**
     * One listener serves every clickable view on this screen and branches on the view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.linear_layout_approval_contract) {
                // The contract row can be tapped before the load finishes, so while approval is
                // null the tap does nothing.
                if (approval != null) {
                    ContractModel model = new ContractModel();
                    model.id = approval.contractId;
                    Intent intent = ContractDetailActivity.buildIntent(CrmApprovalDetailActivity.this);
                    // The contract model is handed over through App.putData, keyed by the target
                    // class, rather than as an intent extra; only its id is filled in.
                    App.putData(ContractDetailActivity.class, model);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.layout_reject_approval) {
                // Rejection bypasses dispatchApprovalAction; the id and type go to
                // RejectReasonActivity, which collects the reason.
                startActivity(RejectReasonActivity.buildIntent(CrmApprovalDetailActivity.this, approvalId, approval.approvalType));
            } else if (v.getId() == R.id.layout_pass_approval) {
                passApproval();
            } else if (v.getId() == R.id.layout_bottom_cancel) {
                cancelApproval();
            } else if (v.getId() == R.id.rl_approval_description) {
                // Opens the shared text editor, prefilled with the current description and capped
                // at MAX_DESCRIPTION, and its callback sends the edited text to updateDescription.
                // The description row gets this listener only when the user has APPROVAL_EDIT.
                startActivity(CrmUpdateActivity.getIntent(CrmApprovalDetailActivity.this, "备注", MAX_DESCRIPTION, false,
                        String.valueOf(tvDescription.getText()), 1, new CrmUpdateActivity.OnUpdateCallback() {
                            @Override
                            public void onUpdate(String s) {
                                updateDescription(s);
                            }
                        }));
            }
        }
    };

    public static Intent buildIntent(Context context, long approvalId) {
        Intent intent = new Intent(context, CrmApprovalDetailActivity.class);
        intent.putExtra(APPROVAL_ID, approvalId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_record);
        ButterKnife.bind(this);
        // Registering here and unregistering in onDestroy means onEvent can close the screen at
        // any point in its lifetime.
        EventBus.getDefault().register(this);
        initToolbar();
        approvalId = getIntent().getLongExtra(APPROVAL_ID, 0);
        // The description row is not wired here because bindApprovalData attaches its listener
        // only when editing is permitted.
        bindClickListeners();
        loadApproval();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadApproval() {
        CrmApprovalApiController.getDeal(this, approvalId, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                // On a load error the toast is shown and the screen stays open with its fields
                // unfilled.
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                approval = (CrmApproval) result[0];
                // The operations list gates viewing: a null result, or one without
                // APPROVAL_ACCESS, shows a no-permission toast and finishes the activity.
                if (approval != null && approval.operations.contains("APPROVAL_ACCESS")) {
                    bindApprovalData();
                } else {
                    Toast.makeText(CrmApprovalDetailActivity.this, R.string.crm_no_permission_view_approval,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    private void bindClickListeners() {
        layoutContract.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        btnPass.setOnClickListener(clickListener);
        btnReject.setOnClickListener(clickListener);
    }

    private void passApproval() {
        operationType = PASS;
        dispatchApprovalAction();
    }

    /**
     * Runs only after the access check in loadApproval, so approval is non-null here.
     */
    private void bindApprovalData() {
        tvContractName.setText(approval.contractName);
        tvCustomerName.setText(approval.customerName);
        if (approval.createdByIdInfo != null) {
            avatar.setImageURI(ImageUtil.getImageUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            tvContactName.setText(approval.createdByIdInfo.fullname);
        }
        if (approval.approvedByIdInfo != null) {
            tvApprovalPerson.setText(approval.approvedByIdInfo.fullname);
        }
        // The creation time and the submission time both come from submittedAt.
        tvCreateTime.setText(DateUtils.formatDateTime(approval.submittedAt));
        tvApprovalSubmitTime.setText(DateUtils.formatDateTime(approval.submittedAt));
        // For "DEAL", the description row is shown and the refund reason is hidden. For "REFUND",
        // the same description text appears in the refund reason row instead. Any other type
        // leaves both rows as the layout declares them.
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            setTitle("成交记录");
            layoutDescription.setVisibility(View.VISIBLE);
            // Without APPROVAL_EDIT the row is made unclickable and its arrow hidden, so the
            // editor cannot be opened.
            if (!approval.operations.contains("APPROVAL_EDIT")) {
                layoutDescription.setClickable(false);
                findViewById(R.id.img_arrow).setVisibility(View.GONE);
            } else {
                layoutDescription.setOnClickListener(clickListener);
                findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            }
            tvDescription.setText(approval.description);
            layoutRefundReason.setVisibility(View.GONE);
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            setTitle("合同退款");
            layoutDescription.setVisibility(View.GONE);
            layoutRefundReason.setVisibility(View.VISIBLE);
            tvRefundReason.setText(approval.description);
        }
        // Status 0 shows the coloured text label and hides the flag image and the reject reason.
        // Any other value shows the finish time from approvedAt and the flag image, with the
        // reject reason row visible only for status 2.
        if (approval.status == 0) {
            findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(Html.fromHtml("<font color=\"#999999\">审批状态-</font><font color=\"#20d152\">确认中</font>"));
        } else {
            tvApprovalFinishTime.setText(DateUtils.formatDateTime(approval.approvedAt));
            tvState.setVisibility(View.GONE);
            if (approval.status == 3) {
                //撤销审批
                imgState.setImageResource(R.drawable.flag_repeal_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
            } else if (approval.status == 2) {
                imgState.setImageResource(R.drawable.flag_reject_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.VISIBLE);
                // An empty rejection reason leaves the text view's existing text unchanged.
                if (!TextUtils.isEmpty(approval.rejectedReason)) {
                    tvRejectReason.setText(approval.rejectedReason);
                }
            } else if (approval.status == 1) {
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
                imgState.setImageResource(R.drawable.flag_pass_crm_approval);
            }
            imgState.setVisibility(View.VISIBLE);
        }

        // Branches run from the largest permission set down. For example, REJECT and PASS without
        // CANCEL show only pass and reject. REJECT alone, or PASS alone, matches no branch and
        // hides the whole bar.
        if (approval.operations.contains("APPROVAL_REJECT") &&
                approval.operations.contains("APPROVAL_PASS") &&
                approval.operations.contains("APPROVAL_CANCEL")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_REJECT") &&
                approval.operations.contains("APPROVAL_PASS")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_CANCEL")) {//撤销审批
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        } else {
            layoutOperation.setVisibility(View.GONE);
        }
    }

    private void cancelApproval() {
        operationType = CANCEL;
        dispatchApprovalAction();
    }

    /**
     * Picks the endpoint by approvalType; any other type sends nothing and shows no loading
     * indicator.
     */
    private void dispatchApprovalAction() {
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            doDealApproval();
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            doRefundApproval();
        }
    }

    /**
     * Sends operationType with an empty reason string and shows the loading indicator until either
     * callback arrives.
     */
    private void doRefundApproval() {
        showLoading();
        CrmApprovalApiController.processRefund(this, approvalId, operationType, "", new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // Success is broadcast as DealCrmApprovalEvent through App.post. This activity's
                // own onEvent receives it and finishes, so a successful pass or cancel closes the
                // screen.
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as doRefundApproval but calls the deal endpoint.
     */
    private void doDealApproval() {
        showLoading();
        CrmApprovalApiController.processDeal(this, approvalId, operationType, "", new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }
        });
    }

    /**
     * The new text is written into approval before the request so that updateDeal sends the edited
     * object. Either outcome reloads, and after a failure the reload replaces the local edit with
     * the server's copy.
     */
    private void updateDescription(String content) {
        if (approval == null) {
            return;
        }
        approval.description = content;
        CrmApprovalApiController.updateDeal(this, approval, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(CrmApprovalDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                loadApproval();
            }

            @Override
            public void onResult(Object... result) {
                Toast.makeText(CrmApprovalDetailActivity.this, "更新备注成功", Toast.LENGTH_SHORT).show();
                loadApproval();
            }
        });
    }

    /**
     * EventBus calls this for each DealCrmApprovalEvent, including those this activity posts
     * itself, and it closes the screen.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        finish();
    }
}
