/*
 * Runs a form screen that creates or edits a contract, with rows shaped by a field template the
 * server returns for the chosen contract type. onCreate reads the intent extras, creates the item
 * views and requests the template. The template callback places the fixed fields in
 * llDefaultLayout and one row per enabled custom field in llCustomerLayout. When a contract id is
 * present, it then loads the saved contract and refreshData fills the rows. Pickers, date
 * callbacks, activity results and EventBus events all write into the shared contractModel and
 * customFields. getApi and checkRequiredFields override base hooks: the first serializes the form
 * through buildContractJson and sends it as a submission or a draft, and the second validates the
 * form.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.event.OnFinishContractCreatEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建合同
 *
 */
public class ContractCreateActivity extends ContractBaseCreateActivity {
    /**
     * scrollView(View) scrolls this view so that the first row failing validation is brought on
     * screen.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Holds the custom field rows, one child per entry of customFields and in the same order.
     */
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    /**
     * 合同名称
     */
    GeneralItemView nameView;
    /**
     * 合同编号
     */
    GeneralItemView numberView;
    /**
     * 签约主体
     */
    GeneralItemView customerView;
    /**
     * 供应商类型
     */
    GeneralItemView supplierTypeView;
    /**
     * 签订日期
     */
    GeneralItemView signDateView;
    /**
     * 结束日期
     */
    GeneralItemView dueDateView;
    /**
     * 合同总金额
     */
    GeneralItemView amountView;
    /**
     * 所属项目
     */
    GeneralItemView projectView;
    /**
     * 我方签约人
     */
    GeneralItemView signerView;
    /**
     * 客户签约人
     */
    GeneralItemView customSignerView;
    /**
     * 附件
     */
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    /**
     * refreshFileList empties this container and refills it with the delegate's file view, or
     * hides it when no file is selected.
     */
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    /**
     * Shows image URLs from the loaded contract or from the delegate's image list, and its
     * callback opens the delegate's image picker.
     */
    @BindView(R.id.contract_pic_container)
    ContractImageView contractImageView;
    //备注
    @BindView(R.id.contract_note)
    EditText contractNote;
    //合同条款说明
    @BindView(R.id.contract_terms)
    LinearLayout contractTerms;
    /**
     * Holds the clause list. Its countAmount and countPercent feed the progress text, and getData
     * becomes contractModel.spec on save.
     */
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    /**
     * updateTermsProgress sets its text and shows it only while the completed amount is above
     * zero.
     */
    @BindView(R.id.terms_diget_completed)
    TextView terms_diget_completed;//条款填写进度

    /**
     * Read from the "type" extra, defaulting to 0. The value 2 picks the contract_receive_* labels
     * and receive titles, and any other value picks the payment ones. It is also handed to the
     * clause views and saved as contractModel.type.
     */
    private int contractType;   //付款或收款
    /**
     * Comes from the CONTRACT_TYPE extra. loadFieldTemplate reads its id without a null check, so
     * every launch path must supply it. Its id and name are also copied into
     * contractModel.contractType on save.
     */
    private ContractTypeModel contractTypeModel;
    /**
     * Set only by editContractDetail. It locks the number row after loading, moves clause ids to
     * historyId on save, and drops the draft option from the exit sheet.
     */
    private boolean editMode; //编辑模式标示
    /**
     * Present when editing, and also set from a successful submission. A non-empty value triggers
     * loadContractDetail after the template loads, and makes the discard option delete the
     * contract on the server.
     */
    private String contractId;

    /**
     * Shared state that every picker writes into and buildContractJson serializes.
     * loadContractDetail replaces the whole object with the server copy.
     */
    private ContractModel contractModel = new ContractModel();
    /**
     * Only the custom fields whose status is not "1", kept in template order so that index i
     * matches child i of llCustomerLayout.
     */
    private List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();
    /**
     * Receives the fixed field rows through addDefaultItem. Membership in this layout, tested by
     * isItemAttached, decides whether a fixed field is validated and sent.
     */
    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;
    /**
     * Visibility is driven by the template's "remark" status. buildContractJson sends no remark
     * while it is GONE.
     */
    @BindView(R.id.llRemark)
    LinearLayout llRemark;
    /**
     * Visible only when the template marks the remark as required. checkRequiredFields reads this
     * visibility as the required flag.
     */
    @BindView(R.id.tvRemarkStar)
    TextView tvRemarkStar;
    /**
     * Visibility is driven by the template's "spec" status. While it is GONE, spec is sent as null
     * and clause validity is not checked.
     */
    @BindView(R.id.llTermsLayout)
    LinearLayout llTermsLayout;
    /**
     * Shown when the template marks clauses as required.
     */
    @BindView(R.id.tvTermStar)
    TextView tvTermStar;
    /**
     * One shared params instance with a top margin of 30, set in initView. addDefaultItem applies
     * it to the rows at template positions 2 and 6.
     */
    private LinearLayout.LayoutParams fieldLayoutParams
            = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Raw "projectId" extra. When it is non-empty it must parse as a long, because onCreate uses
     * Long.parseLong on it.
     */
    private String projectIdText;

    /**
     * Routes clicks by the Integer tag on the clicked view, so every view given this listener must
     * carry an Integer tag. Tags 1 to 5 are set in applyDefaultFields, and 6 and 7 in onCreate.
     */
    private View.OnClickListener itemClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            switch ((Integer) v.getTag()) {
                case 1: //选择供应商和客户
                    ContractSelectSupplierActivity.startAction(ContractCreateActivity.this, contractModel.supplierId);
                    break;
                case 2: //签订日期
                    // Request codes 201 and 202 are matched in onInvoiceDateChanged. The picker
                    // opens at the current time rather than at the field's stored date.
                    showTimePicker(201, System.currentTimeMillis());
                    break;
                case 3: //结束日期
                    showTimePicker(202, System.currentTimeMillis());
                    break;
                case 4: //所属项目
                    // No activity result is read for this picker. projectId changes only in the
                    // OnSimpleIdNameEvent handler.
                    ApprovalSingleListActivity.startActivity(ContractCreateActivity.this, "projectSelect", String.valueOf(contractModel.projectId), 1);
                    break;
                case 5: //选择我方签约人
                    // Single selection. Only the first returned id is stored as signPsn, and the
                    // row shows Contact.buildIdsString of the ids.
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择我方签约人", new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int count) {
                            if (ids != null && ids.size() > 0) {
                                contractModel.signPsn = ids.get(0);
                                signerView.setContent(Contact.buildIdsString(ids));
                            }
                            return true;
                        }
                    });
                    ContactBookActivity.runActivity(ContractCreateActivity.this, param);
                    break;
                case 6: //打开文件列表
                    PelvaraAgent.trackEvent("");
                    // File changes come back through the DataChangeListener set in
                    // setAttachChangeListener, which calls refreshFileList.
                    delegate.onAddFileClick();
                    break;
                case 7: //添加条款说明
                    // The current total is pushed into the clause view before counting, so the
                    // editor gets sums measured against the amount now typed. The last argument is
                    // the new clause's position: with 2 clauses present it passes 3. Its result
                    // returns to onActivityResult under code 1001.
                    contractTermsContainer.setTotalAmount(amountView.getEditContent());
                    startActivityForResult(ContractTermsCreateActivity.getIntent(ContractCreateActivity.this, null,
                            amountView.getEditContent(),
                            contractTermsContainer.countAmount(),
                            contractTermsContainer.countPercent(),
                            1,
                            contractType,
                            (contractTermsContainer.getData().size() + 1)
                    ), 1001);
                    break;
            }
        }
    };

    /**
     * Opens a new contract with a preselected customer. Empty id or name values are not put in the
     * bundle, so onCreate reads null for them and leaves supplierId unset.
     */
    public static void startNewActionFromCustomer(Context context, int type, ContractTypeModel contractTypeModel, String customId, String customName) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);
        if (!TextUtils.isEmpty(customId)) bundle.putString("custom_id", customId);
        if (!TextUtils.isEmpty(customName)) bundle.putString("custom_name", customName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a new contract bound to a project. A non-empty projectId must be numeric, because
     * onCreate parses it with Long.parseLong. initView then shows projectName and disables the
     * project row.
     */
    public static void startNewActionFromProject(Context context, int type, ContractTypeModel contractTypeModel, String projectId, String projectName) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);
        if (!TextUtils.isEmpty(projectId)) bundle.putString("projectId", projectId);
        if (!TextUtils.isEmpty(projectName)) bundle.putString("projectName", projectName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the form in edit mode. The CONTRACT_ID extra makes the template callback fetch the
     * saved contract after building the rows.
     */
    public static void editContractDetail(Context context, int type, String contractId, ContractTypeModel contractTypeModel) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("CONTRACT_ID", contractId);
        bundle.putBoolean("edit", true);
        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The extras must be read before initView, because initView starts the template request using
     * contractTypeModel and prefills the rows from supplierId and projectId. Binding must come
     * first, because initView touches the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_create_activity);
        ButterKnife.bind(this);
        initLayout();
        contractType = getIntent().getIntExtra("type", 0);
        contractTypeModel = (ContractTypeModel) getIntent().getSerializableExtra("CONTRACT_TYPE");
        editMode = getIntent().getBooleanExtra("edit", false);
        contractId = getIntent().getStringExtra("CONTRACT_ID");

        // buildTitle depends on contractTypeModel and editMode, so it runs only after both are
        // read.
        setTitle(buildTitle());
        setInitMenu(true);
        // Null unless launched through startNewActionFromCustomer with a customer id.
        // checkRequiredFields treats an empty value as no customer chosen.
        contractModel.supplierId = getIntent().getStringExtra("custom_id");
        projectIdText = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(projectIdText)) {
            contractModel.projectId = Long.parseLong(projectIdText);
        }

        // Registers the onEvent handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // The file and terms rows share itemClickListener, which needs these tags to choose cases
        // 6 and 7.
        contractFile.setTag(6);
        contractTerms.setTag(7);

        initView();
        // Rewires delegate file and image changes to this form's own file container and image
        // view.
        setAttachChangeListener();

    }

    /**
     * Unregisters from EventBus so posted events no longer reach a destroyed screen, and detaches
     * the generated rows.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        llDefaultLayout.removeAllViews();
        llCustomerLayout.removeAllViews();
    }


    // 根据合同类型字段模板，动态展示合同字段
    private void applyDefaultFields(List<ContractFieldModel.DefaultFieldsBean> defaultFields) {

        // An empty or null template adds no fixed rows. Every isItemAttached check then fails, and
        // those fields are neither validated nor sent.
        if (CollectionUtils.isEmpty(defaultFields)) return;

        // Rows are appended in template order, so the template decides the on-screen order. The
        // index i is also passed on, because it chooses which rows get the top margin.
        for (int i = 0; i < defaultFields.size(); i++) {
            final ContractFieldModel.DefaultFieldsBean field = defaultFields.get(i);
            // Unknown names are ignored. A repeated name does not add the row twice, but
            // setupItemView runs again with the later entry's settings.
            switch (field.getName()) {

                case "name": //合同名称
                    addDefaultItem(nameView, i);

                    setupItemView(nameView, field.getValue(), getString(R.string.contract_name_hide), 100,
                            field.getRequired() == 1);
                    break;
                case "number": //合同编号
                    addDefaultItem(numberView, i);

                    // A required number gets an explicit prompt as its hint. An optional one gets
                    // the resource hint.
                    setupItemView(numberView, field.getValue(), field.getRequired() == 1 ? "请填写合同编号" :
                            getString(R.string.contract_number_hide), 100,
                            field.getRequired() == 1);

                    break;
                case "supplierId": //供应商ID（目前显示为客户）
                    addDefaultItem(customerView, i);

                    // Tag 1 makes itemClickListener open the supplier picker. The title is the
                    // receive or payment customer label, depending on contractType.
                    customerView.setTag(1);
                    setupItemView(customerView, contractType == 2 ? getString(R.string.contract_receive_customer) : getString(R.string.contract_payment_customer),
                            null, 102,
                            field.getRequired() == 1);
                    customerView.setOnClickListener(itemClickListener);
                    break;
                case "supplierType": //供应商类型
                    addDefaultItem(supplierTypeView, i);

                    setupItemView(supplierTypeView, contractType == 2 ? getString(R.string.contract_receive_customer_type) : getString(R.string.contract_payment_customer_type),
                            null, 100,
                            field.getRequired() == 1);
                    // Display only. onActivityResult and refreshData replace the "——" placeholder
                    // with the chosen supplier's type.
                    supplierTypeView.setContent("——");
                    supplierTypeView.setEditable(false);

                    break;
                case "signDate": //签订日期
                    addDefaultItem(signDateView, i);

                    // Tag 2 maps to request code 201 in itemClickListener.
                    signDateView.setTag(2);
                    setupItemView(signDateView, field.getValue(), null,
                            103, field.getRequired() == 1);
                    signDateView.setOnClickListener(itemClickListener);
                    break;
                case "dueDate": //结束日期
                    addDefaultItem(dueDateView, i);

                    // Tag 3 maps to request code 202 in itemClickListener.
                    dueDateView.setTag(3);
                    setupItemView(dueDateView, field.getValue(), null,
                            103, field.getRequired() == 1);
                    dueDateView.setOnClickListener(itemClickListener);
                    break;
                case "amount": //合同总金额
                    addDefaultItem(amountView, i);

                    setupItemView(amountView, field.getValue(), getString(R.string.contract_total_amount_hide), 100,
                            field.getRequired() == 1);

                    break;
                case "spec": //合同条款
                    // The clause section lives in the static layout rather than llDefaultLayout. A
                    // status of 0 shows it, and any other status hides it. Without a "spec" entry
                    // it keeps its layout default.
                    llTermsLayout.setVisibility(field.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    tvTermStar.setVisibility(field.getRequired() == 1 ? View.VISIBLE : View.GONE);
                    break;
                case "projectId": //所属项目
                    addDefaultItem(projectView, i);

                    // Tag 4 opens the project list.
                    projectView.setTag(4);
                    setupItemView(projectView, field.getValue(), null,
                            102, field.getRequired() == 1);
                    projectView.setOnClickListener(itemClickListener);
                    break;
                case "signPsn": //我方签约人
                    addDefaultItem(signerView, i);

                    // Tag 5 opens the single user selector.
                    signerView.setTag(5);
                    setupItemView(signerView, field.getValue(), null,
                            102, field.getRequired() == 1);
                    signerView.setOnClickListener(itemClickListener);
                    break;
                case "customSigner": //客户签约人
                    addDefaultItem(customSignerView, i);

                    setupItemView(customSignerView, field.getValue(), getString(R.string.contract_custom_signer_hide), 100,
                            field.getRequired() == 1);
                    break;
                case "remark":
                    // Like "spec", the remark row is only shown or hidden. The star's visibility
                    // later serves as the required flag in checkRequiredFields.
                    llRemark.setVisibility(field.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    tvRemarkStar.setVisibility(field.getRequired() == 1 ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds a fixed row at most once. The index is the template position, which counts the "spec"
     * and "remark" entries that add no row. For example, with template order name, number,
     * supplierId, the customer row at position 2 gets the margin.
     */
    private void addDefaultItem(GeneralItemView itemView, int i) {

        // 已添加到布局中的view不重复添加
        if (!isItemAttached(itemView)) {
            // View.setMinimumHeight takes pixels, so this is 70 px whatever the screen density.
            itemView.setMinimumHeight(70); //设置最小高度
            llDefaultLayout.addView(itemView);
            // Every row that gets fieldLayoutParams shares the same instance with the 30 px top
            // margin.
            if (i == 2 || i == 6) itemView.setLayoutParams(fieldLayoutParams);
        }
    }

    // 动态展示自定义字段
    private void addCustomFields(List<ContractFieldModel.CustomFieldsBean> fields) {

        // An empty or null list only hides the section. customFields keeps whatever it held
        // before.
        if (CollectionUtils.isEmpty(fields)) {
            llCustomerLayout.setVisibility(View.GONE);
            return;
        }
        // Cleared so that a second template load does not duplicate the entries.
        customFields.clear();

        for (int i = 0; i < fields.size(); i++) {
            // A status of "1" drops the field from both the form and the saved model. getStatus
            // must not return null here.
            if (fields.get(i).getStatus().equals("1")) continue;
            ContractFieldModel.CustomFieldsBean fieldsBean = fields.get(i);
            fieldsBean.setId(fieldsBean.getCustomFieldId());     //列表接口返回的是customFieldId字段，这里单独设置一下
            customFields.add(fieldsBean);
        }

        // Exactly one child view is added to llCustomerLayout for each entry of customFields, in
        // the same order, so index i addresses both the field and its view. refreshData,
        // buildContractJson, checkRequiredFields, onInvoiceDateChanged and the option event all rely on this
        // pairing. A type outside 1 to 5 adds no view and shifts every later pair.
        for (int i = 0; i < customFields.size(); i++) {
            final ContractFieldModel.CustomFieldsBean field = customFields.get(i);
            final int index = i;
            // A date field with no stored date starts at today's normalized date, so it is shown
            // and sent even if never touched.
            if (field.customDate == 0) field.customDate = DateUtils.normalizeDate(System.currentTimeMillis());
            switch (field.getType()) {
                case 1://单行文本
                    final GeneralItemView textItem = new GeneralItemView(this);
                    llCustomerLayout.addView(textItem);
                    setupItemView(textItem, field.getName(), "请输入" + field.getName(), 100, field.getRequired() == 1);
                    // Single-line text rows accept up to 500 characters.
                    textItem.setInputLenght(500);
                    break;
                case 2://金额
                    final GeneralItemView amountItem = new GeneralItemView(this);
                    llCustomerLayout.addView(amountItem);
                    setupItemView(amountItem, field.getName(), "请输入", 100, field.getRequired() == 1);
                    amountItem.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
                        @Override
                        public void onAfterEdit() {
                            String str = amountItem.getEditContent();
                            int index1 = str.indexOf(".");
                            if (index1 >= 0 && (str.length() - index1 - 1) > 2) {
                                double a = StringUtils.toDouble(str.substring(0, index1 + 3));
                                // Digits past the second decimal are cut off before parsing, so
                                // 12.349 gives 12.34, not 12.35.
                                amountItem.setContent(ContractUtils.formatAmount(a));
                                showToast("最多输入小数点后两位数字");
                            }

                            // Editing a custom amount also recomputes the clause totals, using the
                            // main amountView content rather than this field's value.
                            contractTermsContainer.setTotalAmount(ContractUtils.formatAmountText(amountView.getEditContent()));
                            contractTermsContainer.refreshTermsView();
                            //条款进度
                            updateTermsProgress(contractTermsContainer.countAmount(),
                                    contractTermsContainer.countPercent());
                        }
                    });
                    // The 15-character limit includes the decimal point and decimals.
                    amountItem.setInputLenght(15);

                    break;
                case 3://日期
                    final GeneralItemView dateItem = new GeneralItemView(this);
                    llCustomerLayout.addView(dateItem);
                    // The row's content comes from customDate, not from the template value.
                    setupItemView(dateItem, field.getName(), null, 103, field.getRequired() == 1);
                    dateItem.setContent(DateUtils.formatDate(field.customDate));
                    dateItem.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The field's index doubles as the date picker request code.
                            // onInvoiceDateChanged therefore sends every code other than 201 and 202 back
                            // to customFields, which holds only while there are fewer than 201
                            // custom fields.
                            showTimePicker(index, System.currentTimeMillis());
                        }
                    });
                    break;
                case 4://单选框
                case 5://多选框
                    final GeneralItemView choiceItem = new GeneralItemView(this);
                    llCustomerLayout.addView(choiceItem);
                    setupItemView(choiceItem, field.getName(), null, 102, field.getRequired() == 1);
                    // Marks template options flagged as displayed as already selected. Selection
                    // changes come back through OnSelectContractDictEvent, keyed by this index.
                    restoreSelectedOptions(field.getOptions(), choiceItem, index);
                    choiceItem.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            openDictSelector(field, index);
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Appends every option whose isDisplay is true to the field's selectedItems. The row shows
     * only the name of the last such option, not a joined list.
     */
    private void restoreSelectedOptions(List<OptionsBean> options, GeneralItemView view, int index) {

        if (CollectionUtils.isEmpty(options)) return;

        for (OptionsBean bean : options) {
            if (bean.isDisplay()) {
                view.setContent(bean.getName());
                customFields.get(index).selectedItems.add(bean);
            }
        }
    }

    /**
     * Both lists are cast to ArrayList, so the model must hold ArrayList instances or this throws
     * ClassCastException. Type 4 opens the selector in single choice mode. The index travels as
     * the request code and comes back in OnSelectContractDictEvent.
     */
    private void openDictSelector(ContractFieldModel.CustomFieldsBean customFieldsBean, int index) {
        ArrayList<OptionsBean> selectedItems = (ArrayList<OptionsBean>) customFieldsBean.selectedItems;
        ArrayList<OptionsBean> options = (ArrayList<OptionsBean>) customFieldsBean.getOptions();
        Intent intent = ContractDictsActivity.getIntent(this, selectedItems, options,
                customFieldsBean.getType() == 4,
                customFieldsBean.getName(), false, index);
        // Started without a result code. The selection arrives only as an EventBus event.
        startActivity(intent);
    }

    /**
     * Linear identity scan of llDefaultLayout. Validation and serialization use it to tell whether
     * the template included a fixed field.
     */
    private boolean isItemAttached(GeneralItemView view) {
        if (llDefaultLayout.getChildCount() == 0) return false;
        for (int i = 0; i < llDefaultLayout.getChildCount(); i++) {
            if (llDefaultLayout.getChildAt(i).equals(view)) return true;
        }
        return false;
    }

    /**
     * The form has its own file and image rows, so the shared bottom bar of the create frame is
     * hidden.
     */
    private void initLayout() {
        // Hidden only if the base class created bottomBar. The form has its own file and image
        // rows.
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Set here, before any row is added, because the template callback adds rows later and
        // reuses this params object.
        fieldLayoutParams.topMargin = 30;

        // Also starts the template request. Rows appear only when it returns, so the setup below
        // only configures views that are not yet on screen.
        initItemViews();
        amountView.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String str = amountView.getEditContent();
                int index1 = str.indexOf(".");
                if (index1 >= 0 && (str.length() - index1 - 1) > 2) {
                    double a = StringUtils.toDouble(str.substring(0, index1 + 3));
                    // Same two-decimal limit as custom amount fields: "5.678" becomes 5.67 before
                    // formatting.
                    amountView.setContent(ContractUtils.formatAmount(a));
                    showToast("最多输入小数点后两位数字");
                }
                // After any two-decimal trim, the formatted total goes to the clause view, then
                // the clause rows and the progress text are refreshed.
                contractTermsContainer.setTotalAmount(ContractUtils.formatAmountText(amountView.getEditContent()));
                contractTermsContainer.refreshTermsView();
                //条款进度
                updateTermsProgress(contractTermsContainer.countAmount(),
                        contractTermsContainer.countPercent());

            }
        });
        // Contract name accepts up to 500 characters, and the total amount up to 15.
        nameView.setInputLenght(500);
        amountView.setInputLenght(15);
        contractFile.setOnClickListener(itemClickListener);
        contractTerms.setOnClickListener(itemClickListener);
        // The clause view gets the contract type here, before any data is set.
        contractTermsContainer.setType(contractType);
        // Tapping an existing clause opens the editor with that clause. It passes 3 where the add
        // path passes 1, and uses clientId + 1 as its position. The result returns under code
        // 1001.
        contractTermsContainer.setmOnTermsClickListener(new ContractTermsView.OnTermsClickListener() {
            @Override
            public void onTermsClick(ContractSpec spec, String totalAmount, double percent) {
                startActivityForResult(ContractTermsCreateActivity.getIntent(ContractCreateActivity.this, spec,
                        totalAmount,
                        contractTermsContainer.countAmount(),
                        percent,
                        3,
                        contractType,
                        (spec.clientId + 1)), 1001);
            }
        });
        // The image view only signals a tap. The delegate opens the picker and reports changes
        // through onImagesChange.
        contractImageView.setCallback(new com.pelvara.lib.sdk.utils.Callback() {
            @Override
            public void call(Object object) {
                delegate.onAddImageClick();
            }
        });

        // The signer defaults to the signed-in account. In edit mode refreshData shows the saved
        // signer instead when signPsn is non-zero.
        signerView.setContent(Account.getInstance().getUserName());
        contractModel.signPsn = StringUtils.toLong(Account.getInstance().getUserId());
        // The sign date and the due date both default to today's normalized date.
        if (contractModel.signDate == 0) contractModel.signDate = DateUtils.normalizeDate(System.currentTimeMillis());
        if (contractModel.dueDate == 0)
            contractModel.dueDate = DateUtils.normalizeDate(System.currentTimeMillis());
        signDateView.setContent(DateUtils.formatDate(contractModel.signDate));
        dueDateView.setContent(DateUtils.formatDate(contractModel.dueDate));

        // Zero completed hides the progress text until clauses exist.
        updateTermsProgress(0.0, 0.0);
        // The customer name is shown only when a customer id came with the intent.
        if (!TextUtils.isEmpty(contractModel.supplierId))
            customerView.setContent(getIntent().getStringExtra("custom_name"));
        // A project passed by startNewActionFromProject is fixed. Disabling the row keeps
        // itemClickListener from opening the project list.
        if (0 != contractModel.projectId) {
            projectView.setContent(getIntent().getStringExtra("projectName"));
            projectView.setEnabled(false);
        }
    }

    /**
     * Creates fresh, unattached views for every fixed field. They join the layout only if the
     * template names them.
     */
    private void initItemViews() {
        nameView = new GeneralItemView(this);
        numberView = new GeneralItemView(this);
        customerView = new GeneralItemView(this);
        supplierTypeView = new GeneralItemView(this);
        signDateView = new GeneralItemView(this);
        dueDateView = new GeneralItemView(this);
        amountView = new GeneralItemView(this);
        projectView = new GeneralItemView(this);
        signerView = new GeneralItemView(this);
        customSignerView = new GeneralItemView(this);

        // Starts the network load last, so all the views the callback touches already exist.
        loadFieldTemplate();
    }

    /**
     * Fetches the template for the contract type. The callback builds the fixed rows, then the
     * custom rows, and only then loads the saved contract. That order matters because refreshData
     * fills custom values by row index.
     */
    private void loadFieldTemplate() {
        showDialog();
        BaseRequest rb = PelvaraRestClient.get("/api/project/contract/type/" + contractTypeModel.getId());
        // Tags the request with this activity.
        rb.tag(this);
        ((GetRequest) rb).execute(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
            @Override
            public void onError(String error, String description) {
                dismissDialog();
                // On error no rows are built, so the form stays empty apart from the static
                // sections.
                App.showToast(description);
            }

            @Override
            public void onSuccess(WbgResponse<ContractFieldModel> response) {
                dismissDialog();
                // A null payload leaves the form empty and skips the detail load.
                if (response.data != null) {
                    applyDefaultFields(response.data.getDefaultFields());
                    addCustomFields(response.data.getCustomFields());
                    //如果是编辑合同，则拉取合同详情
                    if (!TextUtils.isEmpty(contractId))
                        loadContractDetail();
                }
            }
        });
    }

    private void loadContractDetail() {
        showDialog();
        // The progress dialog closes in onFinish. A failed load leaves the form with template
        // defaults.
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(ContractModel model) {
                // Replaces the whole model, so values set before the load, such as the default
                // signer and dates, now come from the server copy.
                contractModel = model;
                refreshData();
            }

        });
    }

    /**
     * Copies the loaded contract into the rows. Zero dates, an empty amount and a zero project
     * leave the current row content untouched.
     */
    public void refreshData() {
        if (contractModel == null) return;
        nameView.setContent(contractModel.name);
        numberView.setContent(contractModel.number);
        // In edit mode the contract number can be viewed but not changed.
        if (editMode) numberView.setEditable(false);
        customerView.setContent(contractModel.supplier != null ? contractModel.supplier.name : "");
        supplierTypeView.setContent(contractModel.supplier != null && contractModel.supplier.supplierType != null ? contractModel.supplier.supplierType : "——");
        if (contractModel.signDate != 0)
            signDateView.setContent(DateUtils.formatDate(contractModel.signDate));
        if (contractModel.dueDate != 0)
            dueDateView.setContent(DateUtils.formatDate(contractModel.dueDate));
        if (!TextUtils.isEmpty(contractModel.amount))
            amountView.setContent(contractModel.amount);
        if (contractModel.projectId != 0)
            projectView.setContent(contractModel.projectName);
        if (contractModel.signPsn != 0)
            signerView.setContent(contractModel.signPsnInfo != null ? contractModel.signPsnInfo.fullname : "");
        customSignerView.setContent(!TextUtils.isEmpty(contractModel.customSigner) ? contractModel.customSigner : "");

        if (!TextUtils.isEmpty(contractModel.remark)) contractNote.setText(contractModel.remark);
        if (contractModel.spec != null) {
            for (ContractSpec spec : contractModel.spec) {
                // Each clause keeps a clone of its loaded state in origin before the list goes to
                // the clause view.
                spec.origin = spec.clone();
            }
            // Progress is recomputed from the loaded clauses, so the text appears when their
            // completed amount is above zero.
            contractTermsContainer.setData(contractModel.type, contractModel.amount, contractModel.spec);
            updateTermsProgress(contractTermsContainer.countAmount(),
                    contractTermsContainer.countPercent());
        }

        if (contractModel.newAttachments != null) {
            // Saved newAttachments are treated as files and attachments as image paths, matching
            // how buildContractJson reads them back from the delegate.
            delegate.addFiles(contractModel.newAttachments);
            refreshFileList();
        }
        if (contractModel.attachments != null) {
            delegate.addFilePaths(contractModel.attachments);
            showImages(contractModel.attachments);
        }
        // For each template field i, searches the saved fields for the same id and writes into
        // child i of llCustomerLayout. The switch uses the saved field's type.
        if (!CollectionUtils.isEmpty(contractModel.customFields)) {
            for (int i = 0; i < customFields.size(); i++) {
                for (int j = 0; j < contractModel.customFields.size(); j++) {
                    if (TextUtils.equals(customFields.get(i).getId(), contractModel.customFields.get(j).getId())) {
                        switch (contractModel.customFields.get(j).getType()) {
                            case 1://单行文本
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contractModel.customFields.get(j).valueStr);
                                break;
                            case 2://金额
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contractModel.customFields.get(j).valueDou);
                                break;
                            case 3://日期
                                long time;
                                try {
                                    // valueDate holds epoch milliseconds as text. An empty value
                                    // shows the date for 0, and unparsable text shows today.
                                    time = TextUtils.isEmpty(contractModel.customFields.get(j).valueDate) ? 0 : Long.parseLong(contractModel.customFields.get(j).valueDate);
                                } catch (Exception e) {
                                    time = DateUtils.normalizeDate(System.currentTimeMillis());
                                }
                                String dateStr = DateUtils.formatDate(time);
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(dateStr);
                                break;
                            case 4://单选框
                                // The saved single value is matched to options by name. Every
                                // matching option is added to selectedItems.
                                if (!TextUtils.isEmpty(contractModel.customFields.get(j).valueSingle)) {
                                    for (OptionsBean option : customFields.get(i).getOptions()) {
                                        if (TextUtils.equals(contractModel.customFields.get(j).valueSingle, option.getName())) {
                                            customFields.get(i).selectedItems.add(option);
                                            ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contractModel.customFields.get(j).valueSingle);
                                        }
                                    }
                                }
                                break;
                            case 5://多选框
                                // Options whose names appear in valueList are selected, and the
                                // row shows them joined. For example, saved ["A","C"] over options
                                // A, B, C shows "A、C".
                                if (!CollectionUtils.isEmpty(contractModel.customFields.get(j).valueList)) {
                                    for (OptionsBean option : customFields.get(i).getOptions()) {
                                        if (contractModel.customFields.get(j).valueList.contains(option.getName())) {
                                            customFields.get(i).selectedItems.add(option);
                                        }
                                    }
                                }
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(joinOptionNames(customFields.get(i).selectedItems));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins option names with '、' and drops the trailing separator. For example, ["A","B"] builds
     * "A、B、" and returns "A、B". A null or empty list returns "".
     */
    private String joinOptionNames(List<OptionsBean> list) {

        if (!ArrayUtils.isNotEmpty(list)) return "";

        StringBuilder builder = new StringBuilder();
        for (OptionsBean bean : list) {
            builder.append(bean.getName()).append('、');
        }
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void showImages(List<String> paths) {
        contractImageView.setImageUrls(paths);
    }

    /**
     * The container is emptied first so the delegate's file view is never added twice.
     */
    private void refreshFileList() {
        contractFileContainer.removeAllViews();
        if (delegate.getSelectedFiles().size() != 0) {
            contractFileContainer.setVisibility(View.VISIBLE);
            contractFileContainer.addView(delegate.getFileView());
        } else {
            contractFileContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The target y adds the view's top within its parent to the top of R.id.container.
     */
    public void scrollView(View view) {
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    /**
     * Connects delegate attachment changes to this screen. Only the file and image callbacks do
     * anything here.
     */
    public void setAttachChangeListener() {
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onFilesChange() {
                refreshFileList();
            }

            @Override
            public void onImagesChange() {
                // Images are shown as URIs built from the delegate's current image list.
                showImages(CommonFileModel.convert2URIList(delegate.getImageList()));
            }

            @Override
            public void onAtUsers(List<Contact> list) {
            }

            @Override
            public void onVoteChange() {

            }
        });
    }

    /**
     * The submitting flag and dialog are set before the builder exists. Each callback clears them
     * in onFinish. Mode 0 submits, mode 1 saves a draft, and any other mode returns null.
     */
    @Override
    protected RequestBuilder getApi() {
        setSubmitting(true);
        showDialog();
        RequestBuilder builder = null;
        switch (mode) {
            case 0://提交
                builder = new RequestBuilder();
                builder.setTag(this);
                builder.setMethod(2);
                builder.setUrl("api/project/contract/save/nextStep");
                // The body is built at call time, so it reflects the form exactly as it is when
                // the request is made.
                builder.setBody(buildContractJson());
                builder.setCallback(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onError(String error, String description) {
                        showToast(description);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ContractModel> response) {
                        // Storing the new id means a later discard from the exit sheet deletes
                        // this contract instead of just closing.
                        contractId = response.data.id;
                        ContractDetailActivity.submitDetail(ContractCreateActivity.this,
                                contractId,
                                response.data.type,
                                ContractUtils.getContractType(response.data.status));
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }
                });
                break;
            case 1://保存草稿
                builder = new RequestBuilder();
                builder.setTag(this);
                builder.setMethod(2);
                builder.setUrl("project/contract/saveDraft");
                builder.setBody(buildContractJson());
                builder.setCallback(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onError(String error, String description) {
                        showToast(description);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ContractModel> response) {
                        showToast("保存成功");
                        // Posts a type-5 contract event with the model id, then closes the screen.
                        EventBus.getDefault().post(OnContractEvent.ofType5(contractModel.id));
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }
                });
                break;
            default:
                break;
        }
        return builder;
    }

    /**
     * Writes every row into contractModel and customFields, then returns the model as JSON. It
     * changes shared state, so the model keeps these values after the call.
     */
    private String buildContractJson() {
        if (!TextUtils.isEmpty(contractId)) {
            contractModel.id = contractId;
            // Editing carries the stored id into the body.
            contractModel.number = numberView.getContent();
        }
        // Empty text becomes null rather than "".
        contractModel.name = TextUtils.isEmpty(nameView.getEditContent()) ? null : nameView.getEditContent();
        // Fields whose rows the template left out are sent as null or 0, even if they were filled
        // from the intent or a loaded contract.
        contractModel.amount = isItemAttached(amountView) ? amountView.getEditContent() : null;
        // A hidden remark row sends null even if the note holds text.
        contractModel.remark = llRemark.getVisibility() == View.GONE ? null : contractNote.getText().toString();
        contractModel.newAttachments = delegate.getOtherFiles();
        contractModel.attachments = delegate.getImagePaths();
        contractModel.type = contractType;
        contractModel.spec = llTermsLayout.getVisibility() == View.GONE ? null : contractTermsContainer.getData();
        // A project set from the intent is dropped when the template has no projectId row.
        contractModel.projectId = isItemAttached(projectView) ? contractModel.projectId : 0;
        contractModel.projectName = isItemAttached(projectView) ? projectView.getContent() : null;
        contractModel.contractType = new ContractTypeModel(contractTypeModel.getId(), contractTypeModel.getName());
        // Every clause is sent without its id. In edit mode an existing id moves to historyId: a
        // clause with id "s1" goes out with historyId "s1" and id null.
        if (!CollectionUtils.isEmpty(contractModel.spec)) {
            for (ContractSpec spec : contractModel.spec) {
                if (editMode && !TextUtils.isEmpty(spec.id)) {
                    spec.historyId = spec.id;
                }
                spec.id = null;
            }
        }

        // Overrides the number set above with the row's current edit text, or null when it is
        // empty.
        contractModel.number = TextUtils.isEmpty(numberView.getEditContent()) ? null : numberView.getEditContent();
        contractModel.customSigner = isItemAttached(customSignerView) && !TextUtils.isEmpty(customSignerView.getEditContent()) ? customSignerView.getEditContent() : null;

        // Reads each custom value from the row at the same index.
        for (int i = 0; i < customFields.size(); i++) {
            ContractFieldModel.CustomFieldsBean fieldsBean = customFields.get(i);
            fieldsBean.fieldName = fieldsBean.getName();
            // Empty text and amount values leave the previous valueStr or valueDou in place.
            String val2 = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent();
            switch (fieldsBean.getType()) {
                case 1://单行文本
                    if (!TextUtils.isEmpty(val2))
                        customFields.get(i).valueStr = val2;
                    break;
                case 2://金额
                    if (!TextUtils.isEmpty(val2))
                        customFields.get(i).valueDou = val2;
                    break;
                case 3://日期
                    // Dates come from customDate rather than from the row text, and are sent as
                    // milliseconds in text form.
                    if (customFields.get(i).customDate > 0)
                        customFields.get(i).valueDate = String.valueOf(customFields.get(i).customDate);
                    break;
                case 4://单选框
                    // A single choice is sent as the row's displayed text.
                    if (!TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent()))
                        customFields.get(i).valueSingle = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent();
                    break;
                case 5://多选框
                    // valueList is rebuilt from selectedItems each time, so deselected options
                    // drop out.
                    customFields.get(i).valueList.clear();
                    for (OptionsBean option : fieldsBean.selectedItems) {
                        customFields.get(i).valueList.add(option.getName());
                    }
                    break;
            }
        }
        // The model's custom list is replaced so that it matches the template's enabled fields.
        contractModel.customFields.clear();
        contractModel.customFields.addAll(customFields);
        return Convert.toJson(contractModel);
    }

    @Override
    protected void onInvoiceDateChanged(int requestCode, long time) {
        String str = DateUtils.formatDate(time);

        if (requestCode == 201) {
            signDateView.setContent(str);
            contractModel.signDate = time;
        } else if (requestCode == 202) {
            dueDateView.setContent(str);
            contractModel.dueDate = DateUtils.normalizeDate(time);
        } else {
            ((GeneralItemView) llCustomerLayout.getChildAt(requestCode)).setContent(str);
            customFields.get(requestCode).customDate = DateUtils.normalizeDate(time);
        }
    }

    @Override
    protected void showSaveDialog() {
        if (editMode) {
            ArrayList<ActionSheetItem> items = new ArrayList<>();
            items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            }));
            items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                }
            }));
            new ActionSheetAlertDialog(this, items, true).show();
        } else {
            ArrayList<ActionSheetItem> items = new ArrayList<>();
            items.add(new ActionSheetItem("保存草稿", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    // Setting mode 1 before the upload means any later getApi call builds the
                    // draft request.
                    mode = 1;
                    delegateHelper.uploadAttachments();
                }
            }));

            items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    // With no contractId nothing exists on the server, so leaving just closes.
                    // After a submission created one, leaving deletes it.
                    if (TextUtils.isEmpty(contractId)) {
                        finish();
                    } else {
                        deleteContract();
                    }
                }
            }));
            items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                }
            }));
            new ActionSheetAlertDialog(ContractCreateActivity.this, items, true).show();
        }
    }

    /**
     * 不保存退出 之后删除该合同
     */
    private void deleteContract() {
        showDialog();
        ContractsNetController.deleteContract(contractId, new IResponseData<Object>() {
            @Override
            public void onError(String error, String description) {
                showToast(description);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Object data) {
                // Type 3 is the same event this activity's own OnContractEvent handler answers
                // with finish.
                EventBus.getDefault().post(OnContractEvent.ofType3(contractId));
                finish();
            }
        });
    }

    @Override
    protected boolean checkRequiredFields() {
        // Checks run in on-screen order and stop at the first failure, which shows a toast,
        // scrolls to the row and animates it. Name and sign date skip the attachment test, so
        // their isNecessary flag alone decides.
        if (nameView.isNecessary() && TextUtils.isEmpty(nameView.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_name)));
            scrollView(nameView);
            nameView.startAnimator();
            return false;
        }
        if (isItemAttached(numberView) && numberView.isNecessary() && TextUtils.isEmpty(numberView.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_number)));
            scrollView(numberView);
            numberView.startAnimator();
            return false;
        }
        if (isItemAttached(customerView) && customerView.isNecessary() && TextUtils.isEmpty(contractModel.supplierId)) {
            showToast(ContractUtils.getToastText(getResources(), contractType == 2 ? getString(R.string.contract_receive_customer) : getString(R.string.contract_payment_customer)));
            scrollView(customerView);
            customerView.startAnimator();
            return false;
        }
        if (signDateView.isNecessary() && contractModel.signDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_signing_date)));
            scrollView(signDateView);
            signDateView.startAnimator();
            return false;
        }
        if (isItemAttached(dueDateView) && dueDateView.isNecessary() && contractModel.dueDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_end_date)));
            scrollView(dueDateView);
            dueDateView.startAnimator();
            return false;
        }

        // Fails only when both dates are set and the sign date is later. Equal dates pass, but a
        // sign date one day after the due date fails.
        if (contractModel.signDate != 0 && isItemAttached(dueDateView) && contractModel.dueDate != 0 && contractModel.signDate > contractModel.dueDate) {
            showToast(getString(R.string.contract_date_error));
            scrollView(signDateView);
            signDateView.startAnimator();
            return false;
        }

        if (isItemAttached(amountView) && amountView.isNecessary() && TextUtils.isEmpty(amountView.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_total_amount)));
            scrollView(amountView);
            amountView.startAnimator();
            return false;
        }

        // A required amount of "0" or "-5" fails here even though it is not empty.
        if (StringUtils.toDouble(amountView.getEditContent()) <= 0 && isItemAttached(amountView) && amountView.isNecessary()) {
            showToast("合同总金额不能为0或者负数");
            scrollView(amountView);
            amountView.startAnimator();
            return false;
        }

        if (isItemAttached(projectView) && projectView.isNecessary() && contractModel.projectId == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_belong_to_project)));
            scrollView(projectView);
            projectView.startAnimator();
            return false;
        }

        if (isItemAttached(signerView) && signerView.isNecessary() && contractModel.signPsn == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_my_signer)));
            scrollView(signerView);
            signerView.startAnimator();
            return false;
        }

        if (isItemAttached(customSignerView) && customSignerView.isNecessary() && TextUtils.isEmpty(customSignerView.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_custom_signer)));
            scrollView(customSignerView);
            customSignerView.startAnimator();
            return false;
        }

        for (int i = 0; i < customFields.size(); i++) {
            // Text and amount fields are checked on their edit text, and date and choice fields on
            // their displayed content.
            boolean content_flag = (customFields.get(i).getType() == 1 || customFields.get(i).getType() == 2);
            if (customFields.get(i).getRequired() == 1 &&
                    ((content_flag && TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent())) ||
                            (!content_flag && TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent())))) {
                showToast(ContractUtils.getToastText(getResources(), customFields.get(i).getName()));
                // Scrolls to the custom section as a whole rather than to the failing row.
                scrollView(llCustomerLayout);
                ((GeneralItemView) llCustomerLayout.getChildAt(i)).startAnimator();
                return false;
            }
        }

        if (llRemark.getVisibility() == View.VISIBLE && tvRemarkStar.getVisibility() == View.VISIBLE && TextUtils.isEmpty(contractNote.getText().toString())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_note)));
            scrollView(llRemark);
            return false;
        }

        // Clause totals are checked only while the clause section is visible.
        if (!contractTermsContainer.checkValid() && llTermsLayout.getVisibility() == View.VISIBLE) {
            showToast("条款总金额必须与合同金额相等，请重新输入");
            return false;
        }

        // Compares the typed amount with the clause sum printed as a double, so "100" against
        // 100.0 still differs and passes setLex(0.0). With "100" against 60.0 it passes
        // setLex(40.0). This always returns true.
        if (!TextUtils.equals(amountView.getEditContent(), String.valueOf(contractTermsContainer.countAmount()))) {
            double argsMoney = StringUtils.toDouble(amountView.getEditContent()) -
                    contractTermsContainer.countAmount();
            contractTermsContainer.setLex(argsMoney);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 is the clause editor from both the add and the edit paths. The clause view
        // reads the result, then progress is recomputed.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            contractTermsContainer.onActivityResult(data);
            updateTermsProgress(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());
        } else if (resultCode == RESULT_OK && requestCode == ContractSelectSupplierActivity.REQUEST_CODE) {
            // A missing result leaves the current supplier in place.
            if (data == null) {
                return;
            }
            String supplierId = data.getStringExtra("single_select_id_key");
            String name = data.getStringExtra("single_select_title_key");
            String desc = data.getStringExtra("single_select_desc_key");
            contractModel.supplierId = supplierId;
            customerView.setContent(name);
            // An empty description shows the "——" placeholder again.
            supplierTypeView.setContent(TextUtils.isEmpty(desc) ? "——" : desc);
        }
    }

    @NonNull
    private String buildTitle() {
        // The type name wins when present, so editing a type named "X" gives "修改X". Otherwise the
        // title comes from a resource chosen by contractType and editMode.
        if (contractTypeModel != null) {
            return (editMode ? "修改" : "新增") + contractTypeModel.getName();
        }
        return contractType == 2 ? editMode ? getString(R.string.contract_modify_rec_title) :
                getString(R.string.contract_create_rec_title) : editMode ? getString(R.string.contract_modify_pay_title) :
                getString(R.string.contract_create_pay_title);
    }

    /**
     * Builds the progress message from a resource and colors the completed amount and the percent.
     * The percent span covers the last len characters, so it lands on the percent only while the
     * resource text ends with it.
     */
    private void updateTermsProgress(double completed, double percent) {
        try {
            if (completed > 0) {
                terms_diget_completed.setVisibility(View.VISIBLE);
            } else {
                terms_diget_completed.setVisibility(View.GONE);
            }
            String percentStr = ContractUtils.formatAmount(percent) + "%";
            String completedStr = ContractUtils.formatAmount(completed);
            int len = percentStr.length();
            String msg = getString(R.string.contract_terms_input_completed, completedStr, percentStr);
            SpannableStringBuilder stylePercent = new SpannableStringBuilder(msg);
            // If completedStr is not in the message, index is -1 and setSpan throws. The catch
            // then leaves the previous text unchanged.
            int index = msg.indexOf(completedStr);
            stylePercent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    index,
                    index + completedStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            stylePercent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    msg.length() - len, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            terms_diget_completed.setText(stylePercent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Unsaved changes open the exit sheet instead of closing.
        if (hasUnsavedChanges()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedChanges() {
        // initView fills signDate and dueDate with today, so once the form is built these two
        // checks already make the result true.
        return !TextUtils.isEmpty(nameView.getEditContent())
                || !TextUtils.isEmpty(contractModel.supplierId)
                || contractModel.signDate != 0
                || contractModel.dueDate != 0
                || !TextUtils.isEmpty(amountView.getEditContent())
                || contractModel.projectId != 0
                || !CollectionUtils.isEmpty(contractModel.spec)
                || !delegate.getSelectedFiles().isEmpty()
                || !TextUtils.isEmpty(contractNote.getText().toString());
    }

    public void onEvent(final OnSimpleIdNameEvent event) {
        // Any such event received while this screen is registered sets the project. The id goes
        // through StringUtils.toLong.
        if (event == null) return;
        final String id = event.id;
        final String name = event.name;
        contractModel.projectId = StringUtils.toLong(id);
        projectView.setContent(name);
    }

    public void onEvent(OnFinishContractCreatEvent event) {
        // Any non-null finish event closes this screen.
        if (event != null) finish();
    }

    public void onEvent(OnContractEvent onContractEvent) {
        if (onContractEvent == null) return;
        // Only type 3, the value deleteContract posts, closes the screen.
        if (3 == onContractEvent.type) finish();
    }

    //收到自定义字段选项选择事件
    public void onEvent(OnSelectContractDictEvent event) {
        // The request code is the custom field index passed by openDictSelector. Codes past the
        // end of customFields are ignored, and a valid one replaces that field's whole selection.
        int mRequestCode = event.requestCode;
        if (CollectionUtils.isEmpty(customFields)) return;
        if (mRequestCode >= customFields.size()) return;
        ((GeneralItemView) llCustomerLayout.getChildAt(event.requestCode)).setContent(joinOptionNames(event.selectedItems));
        customFields.get(mRequestCode).selectedItems.clear();
        customFields.get(mRequestCode).selectedItems.addAll(event.selectedItems);
    }


}
