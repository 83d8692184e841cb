/*
 * Lets the user file a refund against a contract, either new (start) or reopened for editing
 * (editRefund with a record id and the "edit" flag). onCreate reads the extras and wires the input
 * rows, then loadContract fetches the contract, fills the read-only summary and sets the refund
 * ceiling, and only after that loadRecord fills the inputs from an existing record. Submission
 * goes through getApi, which serializes the form with buildRefundRecord, keeps the returned record
 * id and opens the refund detail screen. Back always routes through a discard sheet that, outside
 * edit mode, deletes a record this screen already created. EventBus registration spans onCreate to
 * onDestroy, and events of type 7 or 12 close the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractApplyRefundActivity extends ContractBaseCreateActivity {

    @BindView(R.id.layout_file)
    LinearLayout layoutFile;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_customer_type)
    TextView tvCustomerType;
    @BindView(R.id.tv_sign_date)
    TextView tvSignDate;
    @BindView(R.id.tv_due_date)
    TextView tvDueDate;
    @BindView(R.id.tv_contract_amount)
    TextView tvContractAmount;
    @BindView(R.id.tv_receiving_amount)
    TextView tvReceivingAmount;
    @BindView(R.id.tv_completion)
    TextView tvCompletion;
    @BindView(R.id.tv_signatory_our)
    TextView tvSignatoryOur;
    @BindView(R.id.tv_signatory_customer)
    TextView tvSignatoryCustomer;
    @BindView(R.id.tv_contract_note)
    TextView tvContractNote;
    @BindView(R.id.refund_amount)
    GeneralItemView refundAmount;
    @BindView(R.id.refund_type)
    GeneralItemView refundType;
    @BindView(R.id.payment_date)
    GeneralItemView paymentDate;
    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractPicContainer;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_refund_note)
    TextView tvRefundNote;
    private String contractId;//合同id
    /**
     * Ceiling for the refund amount, taken from the contract's received amount; stays 0 until the
     * contract loads, so any positive entry is rejected before then.
     */
    private double receivableAmount;//可退总额
    private String payTypeId;//退款类型id
    /**
     * Defaults to the moment the activity object is created; a loaded record or the date picker
     * replaces it.
     */
    private long payDate = System.currentTimeMillis();//退款日期
    /**
     * Set from the intent when editing, or from the server reply after a submit; its presence
     * decides whether the record is updated and whether discarding deletes it.
     */
    private String recordId;//退款id
    /**
     * Comes only from the "edit" extra, which editRefund sets and start does not. When false and a
     * record id exists, discarding on exit deletes that record.
     */
    private boolean isEditMode = false;

    /**
     * Reads the current form at call time and returns it as JSON; the id is included only when a
     * record id exists, so a first submit sends no id and later ones target the same record.
     */
    private String buildRefundRecord() {
        RecordModel model = new RecordModel();
        if (!TextUtils.isEmpty(recordId)) {
            model.id = recordId;
        }
        model.contractId = contractId;
        model.amount = refundAmount.getEditContent().trim();
        model.payType = refundType.getContent();
        model.remark = contractNote.getText().toString().trim();
        // Every record built here carries type 3.
        model.type = 3;
        model.attachments = delegate.getImagePaths();
        model.newAttachments = delegate.getOtherFiles();
        model.payDate = payDate;
        return Convert.toJson(model);
    }

    /**
     * A null model leaves the summary empty and the ceiling at 0.
     */
    private void fillContractInfo(ContractModel model) {
        if (model == null) {
            return;
        }
        receivableAmount = StringUtils.toDouble(model.payReceive.received);
        tvName.setText(model.name);
        tvNumber.setText(model.number);
        tvCustomerName.setText(model.supplier.name);
        tvCustomerType.setText(model.supplier.supplierType);
        tvSignDate.setText(DateUtils.formatDate(String.valueOf(model.signDate)));
        tvDueDate.setText(DateUtils.formatDate(String.valueOf(model.dueDate)));
        tvContractAmount.setText(model.amount);
        tvReceivingAmount.setText(model.payReceive.received);
        // Truncating percentage: received 250 of amount 1000 gives (int) 25.0, shown as "25%"; 999
        // of 1000 gives 99, not 100. If the amount parses to zero, the cast of the resulting
        // infinity or NaN gives Integer.MAX_VALUE or 0.
        tvCompletion.setText((int) (receivableAmount / StringUtils.toDouble(model.amount) * 100) + "%");
        tvSignatoryOur.setText(model.signPsnInfo.fullname);
        tvSignatoryCustomer.setText(model.customSigner);
        tvContractNote.setText(model.remark);
        // Hint text for the amount row shows the received amount as the maximum.
        refundAmount.setContentHide("最大" + model.payReceive.received);
    }

    /**
     * Loads the record only after the contract succeeds, so the record's values are written after
     * the summary and are not overwritten by it; a contract error only shows a toast and no record
     * is loaded.
     */
    private void loadContract() {
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onError(String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(ContractModel data) {
                fillContractInfo(data);
                loadRecord();
            }
        });
    }

    /**
     * Does nothing for a new refund; otherwise shows a progress dialog that onFinish dismisses
     * whatever the outcome.
     */
    private void loadRecord() {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        showDialog();
        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                // Error codes "10010" and "10015" close the screen after the default error
                // handling; any other code leaves it open.
                if (TextUtils.equals(code, "10010")) {
                    finish();
                } else if (TextUtils.equals(code, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel data) {
                refundAmount.setContent(ContractUtils.formatAmountText(data.amount));
                refundType.setContent(data.payType);
                payTypeId = data.payTypeId;
                contractNote.setText(data.remark);
                // The loaded date replaces the default, so the picker and the next submit both
                // start from the stored date.
                payDate = data.payDate;
                paymentDate.setContent(DateUtils.formatDate(payDate));
            }
        });
    }

    /**
     * Rebuilds the file area from scratch on each change; with no selected files the container is
     * hidden rather than left empty.
     */
    private void refreshFileViews() {
        contractFileContainer.removeAllViews();
        if (delegate.getSelectedFiles().size() != 0) {
            contractFileContainer.setVisibility(View.VISIBLE);
            contractFileContainer.addView(delegate.getFileView());
        } else {
            contractFileContainer.setVisibility(View.GONE);
        }
    }

    private void setPicUrls(List<String> picUrls) {
        contractPicContainer.setImageUrls(picUrls);
    }

    public static void editRefund(Context context, String id, String contractId) {
        Intent intent = new Intent(context, ContractApplyRefundActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", id);
        intent.putExtra("edit", true);
        context.startActivity(intent);
    }

    public static void start(Context context, String contractId) {
        Intent intent = new Intent(context, ContractApplyRefundActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        context.startActivity(intent);
    }

    /**
     * The submitting flag and progress dialog are set here, before the request is built, and are
     * cleared in onFinish on both success and error.
     */
    @Override
    protected RequestBuilder getApi() {
        setSubmitting(true);
        showDialog();
        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this);
        builder.setMethod(2);
        builder.setUrl("api/project/contract/funds/nextstep");
        builder.setBody(buildRefundRecord());
        builder.setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onError(String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                setSubmitting(false);
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                // Kept so that a later discard from the save sheet can delete this record and a
                // later submit updates it instead of creating another.
                recordId = response.data.id;
                //提交成功之后跳转到详情
                ContractRefundDetailActivity.submitRefund(ContractApplyRefundActivity.this, response.data.id, response.data.contractId);
            }
        });
        return builder;
    }

    /**
     * which is not used here; the value in animationTimes is the picked date in milliseconds,
     * stored for the next submit and shown on the date row.
     */
    @Override
    protected void onInvoiceDateChanged(int which, long animationTimes) {
        payDate = animationTimes;
        String end = DateUtils.formatDate(animationTimes);
        paymentDate.setContent(end);
    }

    @Override
    protected void showSaveDialog() {
        List<ActionSheetItem> list = new ArrayList<ActionSheetItem>();
        list.add(new ActionSheetItem("不保存退出",
                R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog)  {
                dialog.dismiss();
                // A record created by submitting from this screen is deleted on discard, and the
                // screen closes only once the delete succeeds; in edit mode, or with no record, it
                // closes at once.
                if (!isEditMode && !TextUtils.isEmpty(recordId)) {
                    showDialog();
                    ContractsNetController.deletePayRecord(recordId, new IResponseData<Object>() {
                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        }));
        list.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                dialog.dismiss();
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(ContractApplyRefundActivity.this, list, true);
        dialog.show();
    }

    /**
     * Initialized with the object, so it exists before onCreate attaches it to the rows; routes
     * clicks by view id to the type picker, file picker or date picker.
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.refund_type) {
                // Passes the current payTypeId; the choice comes back through onActivityResult.
                ProjectSingleHelper.getInstance().showSupplierDictSelect(ContractApplyRefundActivity.this, payTypeId, 1, "选择退款类型");
            } else if (v.getId() == R.id.contract_file) {
                delegate.onAddFileClick();
            }  else if (v.getId() == R.id.payment_date) {
                // Opens the picker at the current payDate; the pick arrives in
                // onInvoiceDateChanged.
                showTimePicker(0, payDate);
            }
        }
    };

    /**
     * Checks amount, then type, then reason, stopping at the first gap; only the first two scroll
     * to and animate their row, and all three must pass before the base class checks run.
     */
    @Override
    protected boolean checkRequiredFields() {
        if (TextUtils.isEmpty(refundAmount.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_refund_amount)));
            scrollView(refundAmount);
            refundAmount.startAnimator();
            return false;
        }

        if (TextUtils.isEmpty(refundType.getContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_refund_type)));
            scrollView(refundType);
            refundType.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(contractNote.getText().toString().trim())) {
            showToast(ContractUtils.getToastText(getResources(), "退款原因"));
            return false;
        }
        return super.checkRequiredFields();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 103 and non-null data updates the refund type
        // id and its shown title; every result is still passed to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    if (data != null) {
                        payTypeId = data.getStringExtra("single_select_id_key");
                        refundType.setContent(data.getStringExtra("single_select_title_key"));
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back never closes directly; it opens the discard sheet, whose cancel item leaves the screen
     * as it was.
     */
    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contract_apply_refund_activity);

        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; onEventMainThread is the receiving method.
        EventBus.getDefault().register(this);

        initToolbar();

        contractId = getIntent().getStringExtra("CONTRACT_ID");
        recordId = getIntent().getStringExtra("RECORD_ID");
        isEditMode = getIntent().getBooleanExtra("edit", false);

        setInitMenu(true);
        setTitle("合同退款申请");

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.contract_refund_reason));
        // Colors only the final character of the reason label red, the span running from length-1
        // to length.
        spannableStringBuilder.setSpan(foregroundColorSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        tvRefundNote.setText(spannableStringBuilder);
        contractPicContainer.setCallback(new Callback() {
            @Override
            public void call(Object o) {
                delegate.onAddImageClick();
            }
        });
        contractFile.setOnClickListener(singleClickListener);
        setupItemView(refundAmount, "退款金额", "", 100, true);
        // Runs after each edit: a value above the ceiling is replaced by the formatted ceiling and
        // the decimal check is skipped; otherwise more than two decimals are cut back. "1.5" has
        // one digit after the point and is left alone.
        refundAmount.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String content = refundAmount.getEditContent();
                //退款金额不能大于可退款金额
                if (StringUtils.toDouble(content) > receivableAmount) {
                    showToast("退款金额不能大于可退款金额");
                    refundAmount.setContent(ContractUtils.formatAmount(receivableAmount));
                    return;
                }
                //最多只能两位小数
                int i = content.indexOf(".");
                if (i >= 0 && content.length() - i - 1 > 2) {
                    double a = StringUtils.toDouble(content.substring(0, i + 3));
                    // Digits past the second decimal are cut off before parsing, so 12.345 keeps
                    // 12.34 instead of 12.35.
                    refundAmount.setContent(ContractUtils.formatAmount(a));
                    showToast("最多输入小数点后两位数字");
                }
            }
        });
        setupItemView(refundType, "退款类型", "请选择", 102, true);
        setupItemView(paymentDate, "退款日期", null, 103, true);
        paymentDate.setContent(DateUtils.formatDate(payDate));
        refundType.setOnClickListener(singleClickListener);
        paymentDate.setOnClickListener(singleClickListener);
        // The fetch callbacks may arrive after the remaining setup below; the attachment listener
        // is attached last.
        loadContract();
        setAttachChangeListener();
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Types 7 and 12 both close the screen; any other type is ignored.
        switch (event.type) {
            case 7:
                finish();
                break;
            case 12:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * getTop is measured from the view's parent, so the container's own top is added to reach a
     * scroll offset.
     */
    public void scrollView(View view) {
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    /**
     * Keeps the picture strip and file list in step with the delegate's attachments; mention and
     * vote changes are ignored.
     */
    public void setAttachChangeListener() {
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onAtUsers(List<Contact> atUsers) {
            }

            @Override
            public void onImagesChange() {
                setPicUrls(CommonFileModel.convert2URIList(delegate.getImageList()));
            }

            @Override
            public void onFilesChange() {
                refreshFileViews();
            }

            @Override
            public void onVoteChange() {

            }
        });
    }
}
