/*
 * Collects a free-text remark and submits it as an approval, operation or voiding request for a
 * contract, payment record or invoice. Callers open the screen through one of the three static
 * starters, which pack the target id, a numeric page type and flags into the Intent, and onCreate
 * reads them back into fields. Tapping the toolbar action runs submit, which checks the remark,
 * builds one JSON body and picks a network call by page type. Each call shows a dialog and
 * dismisses it in onFinish. On success it posts an OnContractEvent on the default EventBus and
 * closes the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractEditActivity extends ContractBaseActivity {
    @BindView(R.id.et_desc)
    EditText etDesc;
    //合同主键
    private String contractId;
    /**
     * Sent as the granted field of the request body; it defaults to true when the extra is absent.
     */
    private boolean optionTag;
    /**
     * Passed as the first argument to the operate, void-contract, approve-contract and
     * approve-record calls; the invoice and record voiding calls do not take it. It defaults to
     * false.
     */
    private boolean highApproval;
    /**
     * Selects the request in submit: 1, 3, 4, 5, 6 or 7. The default 0 and any other value send
     * nothing.
     */
    private int pageType;
    /**
     * When true, submit rejects an empty remark before any request is built.
     */
    private boolean approvalComment;

    /**
     * 作废合同
     */
    public static void disusedContract(Context context, String contractId, int pageType, boolean optionTag, boolean highApproval, String customTitle, String customHint) {
        // approval_Comment is always set to true here, so an empty remark is rejected whatever the
        // page type.
        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("open_High_Approval", highApproval);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_hint", customHint);
        intent.putExtra("approval_Comment", true);
        context.startActivity(intent);
    }

    /**
     * 项目回款、发票申请作废
     */
    public static void disusedRecordOrInvoice(Context context, String id, int pageType, boolean optionTag, String customTitle, String customHint) {
        // open_High_Approval is not put, so onCreate falls back to false for highApproval on these
        // screens.
        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_hint", customHint);
        intent.putExtra("approval_Comment", true);
        context.startActivity(intent);
    }


    /**
     * No custom title or hint is passed, so the screen keeps the default title and the layout's
     * hint. The remark stays optional unless approvalComment is true.
     */
    public static void startAction(Context context, String id, int pageType, boolean optionTag, boolean highApproval, boolean approvalComment) {
        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", id);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("open_High_Approval", highApproval);
        intent.putExtra("approval_Comment", approvalComment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_edit_text);
        ButterKnife.bind(this);
        initToolbar();
        // This is the default title; it is replaced below only by a non-empty custom title.
        setTitle("审批意见");
        contractId = getIntent().getStringExtra("CONTRACT_ID");
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);
        // Each missing extra takes its default here: pageType 0, optionTag true, highApproval and
        // approvalComment false.
        optionTag = getIntent().getBooleanExtra("option_tag", true);
        highApproval = getIntent().getBooleanExtra("open_High_Approval", false);
        approvalComment = getIntent().getBooleanExtra("approval_Comment", false);
        String customTitle = getIntent().getStringExtra("custom_title");
        if (!TextUtils.isEmpty(customTitle)) {
            setTitle(customTitle);
        }
        String customHint = getIntent().getStringExtra("custom_hint");
        if (!TextUtils.isEmpty(customHint)) {
            etDesc.setHint(customHint);
        }
        etDesc.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contract, menu);
        // The create action is shown as a text button: setting icon resource 0 clears any icon, so
        // the title is what appears.
        menu.findItem(R.id.action_create).setVisible(true);
        menu.findItem(R.id.action_create).setTitle("确定");
        menu.findItem(R.id.action_create).setIcon(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item leads to submit, and the selection is always reported as handled.
        submit();
        return true;
    }

    private void submit() {
        // This check is untrimmed, so a remark of only spaces passes here. Only page type 5
        // repeats the check with trim below.
        if (approvalComment && TextUtils.isEmpty(etDesc.getText().toString())) {
            showToast("审批理由不能为空");
            return;
        }
        // The keyboard is hidden before dispatch, even when the page type matches no branch and
        // nothing is sent.
        Utils.hideSoftInput(this);
        JSONObject jsonObject = new JSONObject();
        // All requests share one body of id, granted and remark. If a put throws, the exception is
        // printed and the object is sent with only the fields added before it.
        try {
            jsonObject.put("id", contractId);
            jsonObject.put("granted", optionTag);
            jsonObject.put("remark", etDesc.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a remark of three spaces with page type 5 and approvalComment true passes the
        // first check (length 3). Trimmed, it is empty, so a toast shows, the field is refocused
        // and no request is made.
        if (pageType == 3) {
            approveRecord(jsonObject.toString());
        } else if (pageType == 4) {
            approveContract(jsonObject.toString());
        } else if (pageType == 1) {
            operateContract(jsonObject.toString());
        } else if (pageType == 5) {
            if (TextUtils.isEmpty(etDesc.getText().toString().trim())) {
                showToast("作废理由不能为空");
                etDesc.requestFocus();
                return;
            }
            disuseContract(jsonObject.toString());
        } else if (pageType == 6) {
            disuseRecord(jsonObject.toString());
        } else if (pageType == 7) {
            disuseInvoice(jsonObject.toString());
        }
    }

    /**
     * 运营执行
     */
    private void operateContract(final String json) {
        // The dialog shown here is dismissed in onFinish; the toast, the event post and finish
        // happen only in onSuccess.
        showDialog();
        ContractsNetController.grantContract(highApproval, json, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel data) {
                showToast("操作成功");
                EventBus.getDefault().post(OnContractEvent.ofType14());
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 作废合同
     */
    private void disuseContract(String json) {
        showDialog();
        ContractsNetController.disuseContract(highApproval, json, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel data) {
                showToast("作废成功");
                // The event carries the id this screen was opened with, not a value from the
                // response.
                EventBus.getDefault().post(OnContractEvent.ofType20(contractId));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 作废开票申请
     */
    private void disuseInvoice(String json) {
        showDialog();
        ContractsNetController.disuseInvoice(json, new IResponseData<InvoiceModel>() {
            @Override
            public void onSuccess(InvoiceModel data) {
                showToast("作废成功");
                // The event id is taken from the returned invoice model rather than from the id
                // this screen was opened with.
                EventBus.getDefault().post(OnContractEvent.ofType17(data.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 作废催款记录
     */
    private void disuseRecord(String json) {
        showDialog();
        ContractsNetController.disusePayRecord(json, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                showToast("作废成功");
                EventBus.getDefault().post(OnContractEvent.ofType10());
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 审批合同
     */
    private void approveContract(String json) {
        showDialog();
        // The response is read as a plain Object, because only success matters to this path.
        ContractsNetController.grantInvoice(highApproval, json, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("审批成功");
                // This posts the same event type as invoice voiding, keyed by the id this screen
                // was opened with.
                EventBus.getDefault().post(OnContractEvent.ofType17(contractId));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 审核催款
     */
    private void approveRecord(String json) {
        showDialog();
        ContractsNetController.grantPayRecord(highApproval, json, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                showToast("审批成功");
                // This posts the same parameterless event as disuseRecord.
                EventBus.getDefault().post(OnContractEvent.ofType10());
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
