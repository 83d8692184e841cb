/*
 * Runs the screen for creating or editing an invoice tied to a contract. onCreate reads the intent
 * extras (type, invoice model, contract model, project id, lock flag, edit flag), binds the views
 * and fills the form from the invoice and contract. When a contract id is already known, onCreate
 * then reloads that contract from the network. All handlers share the `invoice` object: the date,
 * invoice type and contract choice are written into it as soon as they change, and
 * buildRequestJson copies the amount, remark and attachments in at submit time. getApi picks the
 * endpoint from the inherited mode: 0 posts to the next step and opens the detail screen, and 1
 * saves a draft and closes. EventBus delivers image previews, and contract events that close the
 * screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.net.ContractDataStore;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceCreateActivity extends ContractBaseCreateActivity {

    /**
     * ButterKnife.bind in onCreate sets these views through the generated binding class, so they
     * are null before that call and again after unbind.
     */
    @BindView(R.id.contract_name) GeneralItemView contractName;
    @BindView(R.id.invoice_amount) GeneralItemView invoiceAmount;
    @BindView(R.id.invoice_type) GeneralItemView invoiceType;
    @BindView(R.id.invoice_date) GeneralItemView invoiceDate;
    @BindView(R.id.invoice_note) EditText invoiceNote;
    @BindView(R.id.invoice_file_container) LinearLayout invoiceFileContainer;
    @BindView(R.id.invoice_file) LinearLayout invoiceFile;
    @BindView(R.id.invoice_pic_container) ContractImageView invoicePicContainer;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.contAmount) TextView contAmount;
    @BindView(R.id.receicedAmount) TextView receicedAmount;
    @BindView(R.id.invoice_amount_txt) TextView invoiceAmount_Txt;
    @BindView(R.id.invoiceAmount) TextView invoiceAmountTxt;
    @BindView(R.id.received_invoice_txt) TextView receivedInvoice_Txt;
    @BindView(R.id.receivedInvoice)     TextView receivedInvoice;
    @BindView(R.id.contract_detail)     RelativeLayout contractDetail;

    private ContractModel contractModel;
    /**
     * This initial instance is replaced in onCreate by the intent's model or a fresh one, so a
     * reference taken before onCreate goes stale.
     */
    private InvoiceModel invoice = new InvoiceModel();
    private String projectId;
    private boolean editMode  = false;

    /**
     * Comes from the "type" extra and defaults to 2. The value 1 switches the title and the two
     * labels to the incoming wording. The value is also sent as invoice.type and used as the
     * contract list filter.
     */
    private int createType;

    /**
     * Set from the "not_change_contract" extra that startAction passes as fixed.
     */
    private boolean contractLocked;//为 true 时不允许修改归属合同

    /**
     * Copies only the values read at submit time (amount text, type, remark, attachments) into
     * invoice and serializes it. The contract id, type id and date were already stored by their
     * own handlers, so the JSON combines both paths.
     */
    private String buildRequestJson() {
        invoice.amount = invoiceAmount.getEditContent();

        invoice.type = createType;

        invoice.remark = invoiceNote.getText().toString();

        invoice.newAttachments = delegate.getOtherFiles();
        invoice.attachments = delegate.getImagePaths();
        return Convert.toJson(invoice);
    }

    /**
     * Fetches the full contract for invoice.contractId behind a progress dialog that onFinish
     * closes. On success the result replaces contractModel and the summary panel is redrawn from
     * it.
     */
    private void loadContract() {
        showDialog();

        ContractsNetController.getContract(invoice.contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel contractModel) {
                InvoiceCreateActivity.this.contractModel = contractModel;
                showContractInfo(InvoiceCreateActivity.this.contractModel);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Writes the contract's id and name into invoice and fills the summary panel. A null contract
     * only hides the panel and leaves invoice as it was.
     */
    private void showContractInfo(ContractModel contractModel) {
        if (null != contractModel) {
            invoice.contractId = contractModel.id;
            invoice.contractName = contractModel.name;

            contractDetail.setVisibility(View.VISIBLE);
            contractName.setContent(contractModel.name);

            // The contract total and received amount are shown only when payReceive exists;
            // otherwise those two views keep their earlier text.
            if (null != contractModel.payReceive) {
               contAmount.setText(ContractUtils.formatAmountText(contractModel.amount));
               receicedAmount.setText(ContractUtils.formatAmountText(contractModel.payReceive.received));
            }


            String receivedAmount = "0.00"; //显示已收（付）发票金额
            // The "0.00" default stays when there is no invoice stat or its received value is
            // empty.
            ContractStat invoiceStat = contractModel.invoice;
            if (null != invoiceStat && !TextUtils.isEmpty(invoiceStat.received)) {
                receivedAmount = ContractUtils.formatAmountText(contractModel.invoice.received);
            }
            receivedInvoice.setText(receivedAmount);


            //自动计算最大可开票金额
            double maxInvloieAmount = StringUtils.toDouble(contractModel.amount) - StringUtils.toDouble(receivedAmount);
            invoiceAmountTxt.setText(ContractUtils.formatAmount(maxInvloieAmount));
        } else {
            contractDetail.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the file area from the delegate's selection. The container is cleared first so
     * repeated calls don't stack views, and it is made visible when files exist but is not hidden
     * here.
     */
    private void refreshFileViews() {
        invoiceFileContainer.removeAllViews();
        if (!delegate.getSelectedFiles().isEmpty()) {
            invoiceFileContainer.addView(delegate.getFileView());
            invoiceFileContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showPicUrls(List<String> picUrls) {
       invoicePicContainer.setImageUrls(picUrls);
    }

    /**
     * One listener is shared by four rows and dispatches on the view id. The date row opens the
     * inherited time picker with flag 0, starting at the current time. The contract row opens the
     * selection only when contractLocked is false.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.invoice_file) {
                PelvaraAgent.trackEvent("");
                delegate.onAddFileClick();
            } else if (view.getId() == R.id.invoice_date) {
                showTimePicker(0, System.currentTimeMillis());
            } else if (view.getId() == R.id.contract_name) {
                if (contractLocked) {
                    showToast("此归属合同不允许修改");
                } else {
                    startSelectContractPage();
                }
            } else if(view.getId() == R.id.invoice_type){
                ProjectSingleHelper.getInstance().showSupplierDictSelect(InvoiceCreateActivity.this,invoice.invoiceTypeId,
                        4,"选择发票类型");
            }
        }
    };

    /**
     * Opens the screen in edit mode for an existing invoice. With edit set to true, deleteCreate
     * only closes the screen and never deletes the server record.
     */
    public static void editInvoice(BaseActivity activity,int type, InvoiceModel model) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("INVOICE_MODEL_KEY", model);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }

    /**
     * Copies a passed-in invoice into the form. It runs after initView has set a default date, so
     * it writes the same date again. Attachments go to the delegate as well as to the views, so a
     * later buildRequestJson sends them again.
     */
    private void initData() {
        invoiceType.setContent(invoice.invoiceType);

        invoiceDate.setContent(DateUtils.formatDate(invoice.invoiceDate));

        invoiceNote.setText(invoice.remark);

        invoiceAmount.setContent(invoice.amount);

        if (null != invoice.newAttachments) {
            delegate.addFiles(invoice.newAttachments);
           refreshFileViews();
        }
        if (null != invoice.attachments) {
            delegate.addFilePaths(invoice.attachments);
            showPicUrls(invoice.attachments);
        }
    }

    /**
     * Sets up labels, the amount input and the click listeners. A zero invoiceDate defaults to the
     * current time, so the date row and the submitted model always hold a date.
     */
    private void initView() {
        setupItemView(contractName, getString(R.string.select_contract), null, 102, true);
        setupItemView(invoiceAmount, ContractUtils.getAmountTitle(this, createType, 4),
                       "请输入本次收款金额", 100, true);
        setupItemView(invoiceType, ContractUtils.getWayTypeLabel(this, createType, 4),
                null, 102, true);
        setupItemView(invoiceDate, ContractUtils.getDateLabel(this, createType, 4),
                null, 103, true);
        invoiceAmount.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                //最多输入2位小数
                String content =  invoiceAmount.getEditContent();
                // This fires only when more than two digits follow the first dot. For "3.14159",
                // dotPos is 1 and the length is 7, so 7 - 1 - 1 = 5 > 2, and the text becomes
                // formatAmount(3.14).
                int dotPos = content.indexOf(".");
                if (dotPos >= 0 && content.length() - dotPos - 1 > 2) {
                    double amount = StringUtils.toDouble(content.substring(0, dotPos + 3));
                    // Digits past the second decimal are cut off before parsing, so a two-place
                    // rounding cannot go up. For example, 12.349 becomes 12.34 rather than 12.35.
                    invoiceAmount.setContent(ContractUtils.formatAmount(amount));
                    showToast("最多输入小数点后两位数字");
                }
            }
        });
        invoiceAmount.setInputLenght(20);

        contractName.setOnClickListener(clickListener);
        invoiceType.setOnClickListener(clickListener);
        invoiceDate.setOnClickListener(clickListener);
        invoiceFile.setOnClickListener(clickListener);

        if (invoice.invoiceDate == 0) {
            invoice.invoiceDate = System.currentTimeMillis();
        }
        invoiceDate.setContent(DateUtils.formatDate(invoice.invoiceDate));


        // Whatever the image view reports through its callback is forwarded to
        // delegate.onAddImageClick; the delegate's image changes come back through onImagesChange.
        invoicePicContainer.setCallback(new Callback() {
            @Override
            public void call(Object o) {
                delegate.onAddImageClick();
            }
        });
    }

    /**
     * Keeps the attachment views in step with the delegate. A file change rebuilds the file
     * container, and an image change reloads the grid from the delegate's image list converted to
     * URIs. The mention and vote callbacks are left empty.
     */
    private void setAttachChangeListener() {
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {

            @Override
            public void onFilesChange() {
                refreshFileViews();
            }

            @Override
            public void onImagesChange() {
                showPicUrls(CommonFileModel.convert2URIList(delegate.getImageList()));
            }

            @Override
            public void onAtUsers(List<Contact> contacts) {

            }

            @Override
            public void onVoteChange() {

            }
        });
    }

    /**
     * Starts a new invoice for a known contract, which onCreate reads back into contractModel. The
     * fixed argument becomes contractLocked and blocks choosing another contract.
     */
    public static void startAction(BaseActivity activity, int direct, ContractModel contractModel, boolean fixed) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", direct);
        intent.putExtra("CONTACT_MODEL_KEY", contractModel);
        intent.putExtra("not_change_contract", fixed);
        activity.startActivity(intent);
    }

    /**
     * Starts a new invoice with no contract. The projectId later narrows the contract list in
     * startSelectContractPage.
     */
    public static void startActionWithProject(BaseActivity activity, int direct, String projectId) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", direct);
        intent.putExtra("projectId", projectId);
        activity.startActivity(intent);
    }
    /**
     * Deletes on the server only when the invoice is a draft: not in edit mode and already holding
     * an id from a next-step submit. The screen closes only in onSuccess; onFinish just closes the
     * dialog.
     */
    @Override
    public void deleteCreate() {
        boolean isDraft = !editMode &&!TextUtils.isEmpty(invoice.id);
        if (isDraft) {
            showDialog();
            ContractsNetController.deleteInvoice(invoice.id, new IResponseData<Object>() {
                @Override
                public void onFinish() {
                    dismissDialog();
                }

                @Override
                public void onSuccess(Object o) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Sets submitting and shows the dialog before building the request. In both modes onFinish
     * clears both again. The body is built here, so the form is read once, at the moment the
     * request is made.
     */
    @Override
    protected RequestBuilder getApi() {
        RequestBuilder builder = null;
        setSubmitting(true);
        showDialog();
        switch (mode) {
            case 0:
                builder = new RequestBuilder();
                builder.setTag(InvoiceCreateActivity.this);
                builder.setMethod(2);
                builder.setUrl("api/project/contract/invoice/nextstep");
                builder.setBody(buildRequestJson());

                builder.setCallback(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> response) {

                        // Storing the returned id makes a later deleteCreate treat this invoice as
                        // a draft to delete.
                        invoice.id = response.data.id;
                        InvoiceDetailActivity.submitInvoice(InvoiceCreateActivity.this, response.data.id, createType);
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        showToast(errMsg);
                    }

                });
                break;
            case 1:
                builder = new RequestBuilder();
                builder.setTag(InvoiceCreateActivity.this);
                builder.setMethod(2);
                builder.setUrl("project/contract/invoice/saveDraft");
                builder.setBody(buildRequestJson());

                builder.setCallback(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<InvoiceModel> response) {
                        showToast("保存成功");
                        // Tells EventBus subscribers about the saved draft before the screen
                        // closes.
                        EventBus.getDefault().post(OnContractEvent.ofType15());
                        finish();
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        showToast(errMsg);
                    }

                });
                break;
        }
        return builder;
    }

    /**
     * Receives the picked time and ignores flag, since the screen has one date field. The row and
     * the model are updated together.
     */
    @Override
    protected void onInvoiceDateChanged(int flag, long time) {
        String dateStr = DateUtils.formatDate(time);
        invoiceDate.setContent(dateStr);
        invoice.invoiceDate = time;
    }

    /**
     * Checks the contract, amount and invoice type in that order and stops at the first gap: it
     * shows a toast, scrolls to that row and animates it. The amount is read from the input text
     * because invoice.amount is filled only in buildRequestJson.
     */
    @Override
    protected boolean checkRequiredFields() {

        if (TextUtils.isEmpty(invoice.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(invoiceAmount.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(),
                    ContractUtils.getAmountTitle(this, createType, 4)));
            scrollView(invoiceAmount);
            invoiceAmount.startAnimator();
            return  false;
        }
        if(TextUtils.isEmpty(invoice.invoiceTypeId)){
            showToast(ContractUtils.getToastText(getResources(),
                    ContractUtils.getWayTypeLabel(this, createType, 4)));
            scrollView(invoiceType);
            invoiceType.startAnimator();
            return  false;
        }
        return true;
    }

    /**
     * Runs the first step of checkRequiredFields on its own, checking the contract only.
     */
    @Override
    protected boolean checkContractSelected() {
        if (TextUtils.isEmpty(invoice.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        return true;
    }

    /**
     * Request 107 is the contract pick. The summary is rebuilt only when the id has changed, using
     * the list that startSelectContractPage cached, and then the id and name are stored either
     * way. Request 103 stores the chosen invoice type's id and title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 107) {
            String selectId = data.getStringExtra("single_select_id_key");
            String selectContent = data.getStringExtra("single_select_title_key");
            if (!TextUtils.equals(invoice.contractId, selectId)) {
                // When the id is not in the cached list, showContractInfo receives null and hides
                // the panel.
                showContractInfo(ContractDataStore.getInstance().findContractById(selectId));
            }

            invoice.contractId = selectId;
            contractName.setContent(selectContent);
        }else if (resultCode == RESULT_OK && requestCode == 103) {
            invoice.invoiceTypeId = data.getStringExtra("single_select_id_key");
            invoice.invoiceType = data.getStringExtra("single_select_title_key");
            invoiceType.setContent(data.getStringExtra("single_select_title_key"));
        }
    }

    /**
     * Back always goes through the inherited save dialog instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    /**
     * The order matters. Views must be bound before initView, and the intent's models must be read
     * before initView and initData use them. showContractInfo runs before the reload check, so a
     * passed contract's id is already in invoice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_create_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(InvoiceCreateActivity.this);
        initToolbar();

        createType = getIntent().getIntExtra("type", 2);
        contractLocked = getIntent().getBooleanExtra("not_change_contract", false);

        // A missing extra gives null, which is replaced with a fresh model so later code can
        // dereference invoice.
        invoice = (InvoiceModel) getIntent().getSerializableExtra("INVOICE_MODEL_KEY");
        if (null == invoice) {
            invoice = new InvoiceModel();
        }

        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        projectId = getIntent().getStringExtra("projectId");

        setInitMenu(true);
        editMode = getIntent().getBooleanExtra("edit", false);
        //设置标题根据类型
        if (createType == 1) {
            setTitle(getString(R.string.create_invoice_title_in));
            invoiceAmount_Txt.setText(getString(R.string.wait_invoice_amount1));
            receivedInvoice_Txt.setText(getString(R.string.invoiced_amount1));
        } else {
            setTitle(getString(R.string.create_invoice_title_out));
        }
        initView();
        setAttachChangeListener();
        showContractInfo(contractModel);
        initData();

        // Runs when either the passed invoice or the passed contract supplied a contract id, and
        // refreshes the panel with server data.
        if (!TextUtils.isEmpty(invoice.contractId)) {
            loadContract();
        }
    }

    /**
     * Clears the shared contract cache that startSelectContractPage filled, and unregisters from
     * EventBus to balance the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContractDataStore.getInstance().release();
        EventBus.getDefault().unregister(InvoiceCreateActivity.this);
    }

    /**
     * Handles previews posted under the contract image key: their URLs are added to the delegate
     * and shown in the grid. Events with another key or without URLs are ignored.
     */
    public void onEvent(PreviewEvent eventModel) {
        if (null != eventModel && null != eventModel.key) {
            if (eventModel.key.equals("CONTRACT_IMG_KEY")) {
                if (null != eventModel.urls) {
                    delegate.addFilePaths(eventModel.urls);
                    invoicePicContainer.setImageUrls(eventModel.urls);
                }
            }
        }
    }

    /**
     * target.getTop is relative to its parent, so the container's offset inside the ScrollView is
     * added. This brings the row's top edge to the top of the visible area.
     */
    public void scrollView(View target) {
        scrollView.scrollTo(0, target.getTop() + findViewById(R.id.container).getTop());
    }

    /**
     * Loads contracts filtered by status 3, the current type and view type 3, plus the project
     * when one is set. The list is cached in ContractDataStore for onActivityResult, then the
     * picker is shown with the current contract id.
     */
    public void startSelectContractPage() {
        showDialog(300L);

        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(3));
        params.put("type", String.valueOf(createType));
        params.put("viewType", "3");
        if (!TextUtils.isEmpty(projectId)) {
            params.put("projectId", projectId);
        }
        ContractsNetController.listContracts(params, 0, new IResponseData<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> contractModels) {
                ContractDataStore.getInstance().setContracts(contractModels);
                ProjectSingleHelper.getInstance().showContractSelect(InvoiceCreateActivity.this,contractModels,invoice.contractId);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
    /**
     * Closes the screen on event types 21 and 12; a null event or any other type is ignored.
     */
    public void onEvent(OnContractEvent eventModel) {
        if (eventModel == null) {
            return;
        }

        if(eventModel.type == 21){
            finish();
        }else if(eventModel.type == 12){
            finish();
        }
    }

}
