/*
 * Creates or edits a payment or collection record tied to a contract and one of its terms, then
 * either saves it as a draft or sends it to the next step. The static start methods fill Intent
 * extras, and onCreate reads them into a shared RecordModel that every picker, event handler and
 * network callback changes in place. An existing record id makes loadRecord replace that model
 * with server data and refill the views. On submit, the base class is expected to run
 * checkRequiredFields and then getApi, whose buildRequestBody copies the current view values back
 * into the model before serializing it. The mode field picks between the draft save (1) and the
 * next-step call (0).
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * recordType 1 selects the payment title and type 2 selects collection prompts in several places,
 * so the same screen serves both directions of money flow.
 */
public class RecordCreateActivity extends ContractBaseCreateActivity {

    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.contract_name)
    GeneralItemView contractName;
    @BindView(R.id.contract_terms)
    GeneralItemView contractTerms;
    @BindView(R.id.contract_terms_detail)
    ContractTermsDetailView contractTermsDetail;
    @BindView(R.id.payment_amount)
    GeneralItemView paymentAmount;
    @BindView(R.id.payment_type)
    GeneralItemView paymentType;
    @BindView(R.id.payment_date)
    GeneralItemView paymentDate;
    @BindView(R.id.paymenter)
    GeneralItemView paymenter;
    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    @BindView(R.id.payment_pic_container)
    ContractImageView paymentPicContainer;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;
    /**
     * The single in-memory model that all handlers change; loadRecord replaces the whole object,
     * so other code must never cache a reference to it.
     */
    private RecordModel record = new RecordModel();
    private String projectId;
    /**
     * Read from the "type" extra with 2 as the default, and sent to the server as record.type.
     */
    private int recordType;
    /**
     * When true, taps on the contract field only show a toast, so a caller can fix the owning
     * contract.
     */
    private boolean contractLocked = false;
    /**
     * Only stops deleteCreate from deleting the server record; it does not change how the form is
     * saved.
     */
    private boolean editMode = false;

    /**
     * Starts with a contract term already chosen; onCreate copies the contract id and name from
     * this spec.
     */
    public static void startAction(BaseActivity activity, ContractSpec spec, int type) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", spec);
        activity.startActivity(intent);
    }

    /**
     * Starts with a contract chosen but no term; notChangeContract becomes contractLocked.
     */
    public static void startAction(BaseActivity activity, int type, String contactId, String contractName, boolean notChangeContract) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_ID", contactId);
        intent.putExtra("name", contractName);
        intent.putExtra("not_change_contract", notChangeContract);
        activity.startActivity(intent);
    }

    /**
     * Opens an existing record by id; the edit flag keeps deleteCreate from removing it when the
     * user leaves.
     */
    public static void editRecord(BaseActivity activity, int type, String recordId) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }

    /**
     * Starts with nothing chosen except a project id, which then filters the contract list in
     * startSelectContractPage.
     */
    public static void startActionWithProject(BaseActivity activity, int type, String projectId) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("projectId", projectId);
        activity.startActivity(intent);
    }

    /**
     * Syncs the model from the views and delegate just before sending, so edits in the amount and
     * note fields never need their own listeners.
     */
    private String buildRequestBody() {
        record.amount = paymentAmount.getEditContent();
        record.type = recordType;
        record.remark = contractNote.getText().toString();
        // A chosen term's ids win over the stored ones, but only when they are non-empty. For
        // example, contractId "A" and spec.contractId "B" gives "B", while an empty
        // spec.contractId leaves "A".
        if (record.contractSpec != null) {
            if (!TextUtils.isEmpty(record.contractSpec.contractId)
                    && !TextUtils.equals(record.contractId, record.contractSpec.contractId)) {
                record.contractId = record.contractSpec.contractId;
            }
            if (!TextUtils.isEmpty(record.contractSpec.id)
                    && !TextUtils.equals(record.specId, record.contractSpec.id)) {
                record.specId = record.contractSpec.id;
            }
        }
        // Non-image files and image paths are sent in separate fields, both read from the shared
        // delegate.
        record.newAttachments = delegate.getOtherFiles();
        record.attachments = delegate.getImagePaths();
        return Convert.toJson(record);
    }

    @Override
    public void deleteCreate() {
        // A new record gets an id only after the next-step call succeeds, so this branch removes
        // that server copy when the user leaves. finish runs only on success, which keeps the
        // screen open if the delete fails.
        if (!editMode && !TextUtils.isEmpty(record.id)) {
            showDialog();
            ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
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

    @Override
    protected RequestBuilder getApi() {
        // The submitting flag and the dialog are set here and cleared only in each callback's
        // onFinish, so both stay on until the request ends.
        setSubmitting(true);
        showDialog();
        RequestBuilder builder = null;
        switch (mode) {
            // Draft save: on success it posts a contract event so other screens can refresh, then
            // closes.
            case 1:

                builder = new RequestBuilder();
                builder.setTag(this);
                builder.setMethod(2);
                builder.setUrl("project/contract/payRecord/saveDraft");
                builder.setBody(buildRequestBody());
                builder.setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onError(String error, String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        showToast("保存成功");
                        EventBus.getDefault().post(OnContractEvent.ofType8());
                        finish();
                    }
                });

                break;
            // Next step: keeps the returned id in the model, which lets deleteCreate clean it up
            // later, and opens the detail screen to submit. This screen stays open.
            case 0:
                builder = new RequestBuilder();
                builder.setTag(this);
                builder.setMethod(2);
                builder.setUrl("api/project/contract/funds/nextstep");
                builder.setBody(buildRequestBody());
                builder.setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onError(String error, String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        record.id = response.data.id;
                        RecordDetailActivity.submitRecord(RecordCreateActivity.this, response.data.id, recordType);
                    }
                });
                break;

        }
        return builder;
    }

    @Override
    protected void onInvoiceDateChanged(int column, long timestamp) {
        // The picker's column argument is not used here; only the timestamp is kept, and the
        // display shows it as a formatted date.
        final String dateStr = DateUtils.formatDate(timestamp);
        paymentDate.setContent(dateStr);
        record.payDate = timestamp;
    }

    @Override
    protected boolean checkRequiredFields() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        // contractSpec is set to null when the contract changes in onActivityResult, so both the
        // null case and an empty id count as no term chosen.
        if (record.contractSpec == null || TextUtils.isEmpty(record.contractSpec.id)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_terms)));
            scrollView(contractTerms);
            contractTerms.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(paymentAmount.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getAmountLabel(this, recordType)));
            scrollView(paymentAmount);
            paymentAmount.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(record.payType)) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getWayLabel(this, recordType)));
            scrollView(paymentType);
            paymentType.startAnimator();
            return false;
        }
        // Zero means no date. initView sets the current time when the value is zero, so this check
        // mostly catches a loaded record that has no date.
        if (record.payDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getTimeLabel(this, recordType)));
            scrollView(paymentDate);
            paymentDate.startAnimator();
            return false;
        }

        return true;
    }

    @Override
    protected boolean checkContractSelected() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 107 carries a contract choice and 103 carries a pay type, both as an id and
        // title pair under the single-select keys.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 107) {
            final String contractId = data.getStringExtra("single_select_id_key");
            final String contractName = data.getStringExtra("single_select_title_key");
            // Choosing a different contract clears the term and its id, because a term belongs to
            // one contract. Choosing the same contract again keeps the term.
            if (!TextUtils.equals(record.contractId, contractId)) {
                record.contractSpec = null;
                record.specId = null;
                // refreshContractTerms runs before the new name is stored, so the name is set
                // again on the next lines.
                refreshContractTerms();
            }
            record.contractId = contractId;
            record.contractName = contractName;
            this.contractName.setContent(contractName);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            record.payTypeId = data.getStringExtra("single_select_id_key");
            record.payType = data.getStringExtra("single_select_title_key");
            paymentType.setContent(data.getStringExtra("single_select_title_key"));
        }
    }

    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_create_activity);
        // Views must be bound before initView and the event bus handlers touch them.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        // All extras are read before initView, because labels, prompts and the title depend on
        // recordType.
        recordType = getIntent().getIntExtra("type", 2);
        record.id = getIntent().getStringExtra("RECORD_ID");
        record.contractId = getIntent().getStringExtra("CONTRACT_ID");
        record.contractName = getIntent().getStringExtra("name");
        record.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
        contractLocked = getIntent().getBooleanExtra("not_change_contract", false);
        // setInitMenu(true) runs before editMode is read, so the menu setup does not depend on the
        // edit flag.
        setInitMenu(true);
        editMode = getIntent().getBooleanExtra("edit", false);
        projectId = getIntent().getStringExtra("projectId");
        setTitle(getString(recordType == 1 ? R.string.create_payment_title : R.string.create_gathering_title));
        initView();
        setAttachChangeListener();
        // A term passed in decides the contract. Otherwise an empty ContractSpec is created, so
        // later code that reads contractSpec.id does not hit a null spec until a contract change
        // clears it.
        if (record.contractSpec != null) {
            record.contractId = record.contractSpec.contractId;
            record.contractName = record.contractSpec.contractName;
            refreshContractTerms();
        } else {
            record.contractSpec = new ContractSpec();
            if (!TextUtils.isEmpty(record.contractId)) {
                contractName.setContent(record.contractName);
            }
        }
        // Loading runs last, so server data overwrites the defaults set by initView, such as the
        // current user and the current time.
        if (!TextUtils.isEmpty(record.id)) {
            loadRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so a finished screen gets no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With this event bus, onEvent runs on the posting thread. It acts only on the contract image
     * key, adds the URLs to the delegate for upload, and shows them.
     */
    public void onEvent(PreviewEvent event) {
        if (event == null) return;
        if (null != event.key && event.key.equals("CONTRACT_IMG_KEY")) {
            if (null != event.urls) {
                delegate.addFilePaths(event.urls);
                paymentPicContainer.setImageUrls(event.urls);
            }
        }
    }

    /**
     * A type 6 event with a spec replaces the chosen term and clears the amount, because the old
     * amount may not fit the new term. Types 7 and 12 close the screen.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        if (event.type == 6 && event.spec != null) {
            record.contractSpec = event.spec;
            refreshContractTerms();
            contractTerms.setVisibility(View.GONE);
            paymentAmount.setContent("");
        } else if (event.type == 7
                || event.type == 12) {
            finish();
        }
    }

    /**
     * A view's top is measured from its parent, so the container's offset is added to get a
     * position in the scroll content.
     */
    public void scrollView(View view) {
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    /**
     * The list request always sends fixed status and viewType filters plus the record type, and
     * adds projectId only when one was passed in. The current contractId is handed to the select
     * helper along with the result.
     */
    public void startSelectContractPage() {
        showDialog(300L);
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(3));
        params.put("type", String.valueOf(recordType));
        params.put("viewType", "3");
        if (!TextUtils.isEmpty(projectId)) {
            params.put("projectId", projectId);
        }
        ContractsNetController.listContracts(params, 0, new IResponseData<List<ContractModel>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<ContractModel> data) {
                ProjectSingleHelper.getInstance().showContractSelect(RecordCreateActivity.this, data, record.contractId);
            }
        });
    }

    /**
     * One listener serves all clickable fields and branches on the view id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.contract_file) {
                PelvaraAgent.trackEvent("");
                delegate.onAddFileClick();
            } else if (v.getId() == R.id.payment_date) {
                // The date picker always opens at the current time, not at the date already
                // chosen, and the result comes back through onInvoiceDateChanged with column 0.
                showTimePicker(0, System.currentTimeMillis());
            } else if (v.getId() == R.id.contract_name) {
                if (contractLocked) {
                    showToast("此归属合同不允许修改");
                    return;
                }
                startSelectContractPage();
            } else if (v.getId() == R.id.contract_terms) {
                selectContractTerms();
            } else if (v.getId() == R.id.payment_type) {
                // The title text depends on recordType 2, and the current payTypeId is passed so
                // the existing choice can be marked.
                ProjectSingleHelper.getInstance().showSupplierDictSelect(RecordCreateActivity.this, record.payTypeId, 1, recordType == 2 ? "选择收款方式" : "选择付款方式");
            } else if (v.getId() == R.id.paymenter) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择我方签约人",
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> users, int tag) {
                                if (users != null && users.size() > 0) {
                                    record.payPsn = users.get(0);
                                    paymenter.setContent(Contact.buildIdsString(users));
                                }
                                return true;
                            }
                        });
                ContactBookActivity.runActivity(RecordCreateActivity.this, param);
            }
        }
    };

    /**
     * Terms need a contract, so this stops early without one. Otherwise it fetches the contract
     * and passes its term list through App's param store, not the Bundle.
     */
    private void selectContractTerms() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast("请选择归属合同");
            return;
        }
        showDialog(200L);
        ContractsNetController.getContract(record.contractId, new IResponseData<ContractModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(ContractModel data) {
                App.pushParam("CONTRACT_TERMS_MODEL_LIST", data.spec);
                Bundle bundle = new Bundle();
                bundle.putInt("type", recordType);
                bundle.putInt("CONTRACT_TERMS_MODE_KEY", 2);
                // An empty id is sent when no term is chosen, so the list opens with nothing
                // marked.
                bundle.putString("CONTRACT_TERMS_SELECTED_ID", record.contractSpec == null ? "" : record.contractSpec.id);
                GeneralFragmentActivity.startAction(RecordCreateActivity.this, ContractTermsListFragment.class,
                        bundle,
                        getString(R.string.contract_terms));
            }
        });
    }

    /**
     * The file view is rebuilt from scratch on each change. With no files the container is left
     * empty.
     */
    private void refreshFiles() {
        paymentFileContainer.removeAllViews();
        if (delegate.getSelectedFiles().size() != 0) {
            paymentFileContainer.addView(delegate.getFileView());
            paymentFileContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshImages(List<String> urls) {
        paymentPicContainer.setImageUrls(urls);
    }

    /**
     * On success the whole model is replaced, so nothing typed before the load finishes is kept.
     */
    private void loadRecord() {
        showDialog();
        ContractsNetController.getPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(RecordModel data) {
                record = data;
                initData();
            }
        });
    }

    private void refreshContractTerms() {
        contractName.setContent(record.contractName);
        if (!TextUtils.isEmpty(record.contractId) && record.contractSpec != null && !TextUtils.isEmpty(record.contractSpec.id)) {
            contractTermsDetail.setData(recordType, record.contractSpec);
            contractTermsDetail.setVisibility(View.VISIBLE);
            contractTerms.setVisibility(View.GONE);
        } else {
            contractTermsDetail.setVisibility(View.GONE);
            contractTerms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the views from a loaded record. The signer text is replaced only when payPsnInfo is
     * present, so otherwise the default current user name stays shown.
     */
    private void initData() {
        refreshContractTerms();
        paymentType.setContent(record.payType);
        paymentDate.setContent(DateUtils.formatDate(record.payDate));
        contractNote.setText(record.remark);
        if (record.payPsnInfo != null) {
            paymenter.setContent(record.payPsnInfo.fullname);
        }
        paymentAmount.setContent(record.amount);
        if (record.newAttachments != null) {
            delegate.setFiles(record.newAttachments);
            refreshFiles();
        }
        // Image paths are added to the delegate and shown, so a later save sends them again along
        // with any new ones.
        if (record.attachments != null) {
            delegate.addFilePaths(record.attachments);
            refreshImages(record.attachments);
        }
    }

    private void initView() {
        // The numeric codes passed to setupItemView are used as given by the base class.
        setupItemView(contractName, getString(R.string.select_contract), null, 102, true);
        setupItemView(contractTerms, getString(R.string.contract_terms), null, 102, true);
        setupItemView(paymentAmount, ContractUtils.getAmountLabel(this, recordType), recordType == 2
                ? "请输入本次收款金额" : "请输入本次付款金额", 100, true);
        setupItemView(paymentType, ContractUtils.getWayLabel(this, recordType), null, 102, true);
        setupItemView(paymentDate, ContractUtils.getTimeLabel(this, recordType), null, 103, true);
        setupItemView(paymenter, ContractUtils.getGatheringLabel(this, recordType), null, 102, true);
        paymentAmount.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String editContent = paymentAmount.getEditContent();
                int dotIndex = editContent.indexOf(".");
                // This counts the digits after the first dot. For example, "5.1" gives 3 − 1 − 1 =
                // 1, so nothing changes, and "7.125" gives 3, so the text is cut to "7.12".
                if (dotIndex >= 0 && editContent.length() - dotIndex - 1 > 2) {
                    double dValue = StringUtils.toDouble(editContent.substring(0, dotIndex + 3));
                    // Digits past the second decimal are cut off before parsing, so a two-place
                    // rounding cannot go up. For example, 12.349 becomes 12.34 rather than 12.35.
                    paymentAmount.setContent(ContractUtils.formatAmount(dValue));
                    showToast("最多输入小数点后两位数字");
                }
            }
        });
        // Limits the amount field to 20 characters.
        paymentAmount.setInputLenght(20);
        contractName.setOnClickListener(clickListener);
        contractTerms.setOnClickListener(clickListener);
        paymentDate.setOnClickListener(clickListener);
        paymentType.setOnClickListener(clickListener);
        paymenter.setOnClickListener(clickListener);
        contractFile.setOnClickListener(clickListener);
        //设置默认签约人、签约时间
        paymenter.setContent(Account.getInstance().getUserName());
        record.payPsn = StringUtils.toLong(Account.getInstance().getUserId());
        if (record.payDate == 0) {
            record.payDate = System.currentTimeMillis();
        }
        paymentDate.setContent(DateUtils.formatDate(record.payDate));

        contractTermsDetail.setOnClick(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                selectContractTerms();
            }
        });
        // Sets the terms detail view up for creating rather than viewing, and lets a tap on it
        // reopen the term picker.
        contractTermsDetail.initCreateMode();
        paymentPicContainer.setCallback(new Callback() {
            @Override
            public void call(Object o) {
                delegate.onAddImageClick();
            }
        });
        // This first refresh shows the picker row or the detail view for whatever the model holds
        // so far, and onCreate may refresh again after applying the extras.
        refreshContractTerms();
    }

    private void setAttachChangeListener() {
        // Lets the delegate redraw the file list or images whenever attachments change. The
        // mention and vote callbacks do nothing on this screen.
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onFilesChange() {
                refreshFiles();
            }

            @Override
            public void onImagesChange() {
                // Images are turned into URI strings before display, the same form that
                // refreshImages takes elsewhere.
                refreshImages(CommonFileModel.convert2URIList(delegate.getImageList()));
            }

            @Override
            public void onAtUsers(List<com.lanritor.contact.Contact> selected) {

            }

            @Override
            public void onVoteChange() {
            }
        });
    }
}
