/*
 * Shows the read-only details of one contract: fixed fields, server-defined custom fields, payment
 * terms, attachments, images, the principal and an approval-record row. onCreateView builds the
 * row views in code and takes the contract from a hosting ContractDetailActivity. It then asks the
 * server which default and custom fields the contract type uses, places the matching rows, and
 * fills the views through bindContract. bindContract ends with refreshApprovalRecord, which either
 * shows the stored approval status or loads the approval chain over HTTP and renders it as colored
 * text. An EventBus contract event of type 11 rebinds the page with a new model, and the approval
 * data kept here feeds the history screen opened from the approval row.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.GeneralFragmentActivity;
import com.pelvara.app.oa.projects.contract.SupplierDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalProcessModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalProcessesModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.app.oa.projects.event.OnContractProcessEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.libzxing.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Uses activity, showLoading and bindClick inherited from ContractBaseFragment. Rows built in code
 * are inserted into the bound containers llDefaultLayout and llCustomerLayout, while the other
 * bound views are filled directly by bindContract.
 */
public class ContractInfoFragment extends ContractBaseFragment {

    /**
     * Read by both isScrolledToTop and isAtTop; stays null until ButterKnife binds the layout,
     * which the two checks treat differently.
     */
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;

    /**
     * Receives the default field rows in the order the server lists them; isInDefaultLayout scans
     * its children so that a row is never added twice.
     */
    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;

    /**
     * Custom field rows are appended here one per server field; the whole container is hidden when
     * the contract has none.
     */
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    /**
     * Completion hint under the terms; updateTermsCompleted shows it only when the counted amount
     * is above zero.
     */
    @BindView(R.id.terms_diget_completed)
    TextView terms_diget_completed;
    @BindView(R.id.contract_note)
    TextView contractNote;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.user_layout)
    RelativeLayout userLayout;
    @BindView(R.id.file_layout)
    LinearLayout fileLayout;
    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    /**
     * Approval row whose content and editable state are set first by bindContract and then by the
     * asynchronous callbacks in loadApprovalRecord; clicks reach onViewClick.
     */
    @BindView(R.id.contract_approval_record)
    GeneralSingleItemView contractApprovalRecord;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractImageView;

    /**
     * Visible only when ContractUtils.getContractType(status) returns 1, the same test that shows
     * the principal block.
     */
    @BindView(R.id.contract_terms_layout)
    LinearLayout contractTermsLayout;

    /**
     * Created in initViews and added as the only child of contractFileContainer; bindContract
     * gives it the contract's newAttachments.
     */
    protected AttachmentContainer attachmentContainer;

    /**
     * Starts at 2, is replaced by the fragment argument and by type-11 events; the value 1 changes
     * which approval endpoint is called and stops the click from opening the high approval
     * history.
     */
    protected int detailType = 2;
    /**
     * Set from the hosting activity in onCreateView or from an event in bindContract; every later
     * method reads it without a null check.
     */
    private ContractModel contract;
    /**
     * Assigned only in the success callback of the per-contract approval request, and handed to
     * the history screen when the approval row is clicked.
     */
    private ApprovalModel approvalModel;

    /**
     * Both row params are 44dp high; header rows get a 30 pixel top margin and ordinary rows 2
     * pixels, so positions 3 and 8 start visual groups.
     */
    private LinearLayout.LayoutParams headerParams;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Custom rows wrap their content, because setTvContentMaxLine can let their text span several
     * lines.
     */
    private LinearLayout.LayoutParams customFieldParams;

    /**
     * Adds one prebuilt row to llDefaultLayout at its turn in the server's field list. The guard
     * matters because a view that already has a parent cannot be added again.
     */
    private void addDefaultFieldView(GeneralSingleItemView fieldView, int index, int status){
        if (!isInDefaultLayout(fieldView)){
            // Example: with fields name, number, signPsn, amount…, the row at index 3 (amount)
            // gets headerParams and the others get itemParams.
            LinearLayout.LayoutParams layoutParams = index ==3||index ==8 ?
                    headerParams:itemParams;
            fieldView.setLayoutParams(layoutParams);
            llDefaultLayout.addView(fieldView);
        }
    }
    /**
     * Status 1 or 8 first makes the row non-clickable; the request callbacks may switch it back on
     * when data arrives.
     */
    private void refreshApprovalRecord(){
        if(contract.status == 1||contract.status == 8){
            contractApprovalRecord.setEditable(false);
        }else{
            contractApprovalRecord.setEditable(true);
        }
        // New-model contracts fetch their chain from the server; older ones show the status string
        // already held by the model.
        if(contract.newContract){
            loadApprovalRecord();
        }else{
            contractApprovalRecord.setContent(contract.getCurrApprovalStatus());
        }
    }

    /**
     * Appends one assignee's name plus at most one parenthesised flag to builder and colors the
     * flag red. For types 15 and 6 the name is also colored green, from start to the end of the
     * name, so the caller must pass the offset where this name begins.
     */
    private void appendAssigneeName(SpannableStringBuilder builder, int start, boolean isUnusableMR, ApprovalPeopleModel appr) {
        if (15 == appr.getType() || 6 == appr.getType()) {
            builder.append(appr.getAssigneeInfo().fullname);
            int nameEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)), start, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int flagStart = builder.length();
            UserMeta meta = appr.getAssigneeInfo();
            // For these types a deleted assignee wins over the no-usable-member flag; only one of
            // the two suffixes is added.
            if (meta.isDeleted()) {
                builder.append("(角色已删除)");
            } else if (isUnusableMR) {
                builder.append("(无可用成员)");
            }
            int flagEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)),
                    flagStart, flagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Other assignees get the first matching flag in the order blocked, deleted,
            // unactivated, left; if none matches, the red span covers an empty range and nothing
            // visible changes.
            UserMeta meta = appr.getAssigneeInfo();
            builder.append(meta.fullname);
            int flagStart = builder.length();
            if (meta.isBlocked()) {
                builder.append("(已停用)");
            } else if (meta.isDeleted()) {
                builder.append("(已删除)");
            } else if (meta.isUnActivated()) {
                builder.append("(未激活)");
            } else if (meta.isLeave()){
                builder.append("(已离职)");
            }
            int flagEnd = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)),
                    flagStart, flagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * Picks one of three ways to fill the approval row from status and detailType; both network
     * paths update the row asynchronously, so its content can change after bindContract returns.
     */
    private void loadApprovalRecord() {
        // Example: status 8 always takes this branch; status 1 takes it only when detailType is 1;
        // status 1 with any other detailType ends in the final else.
        if ((detailType == 1 && contract.status == 1) || contract.status == 8) {
            // Example: type 2, status 8, contract type id 5 and contract id 9 give
            // "api/custom_process/get_process/620/5/9".
            BaseRequest request = PelvaraRestClient.get("api/custom_process/get_process/" + getProcessPathPrefix() + contract.contractType.getId() + "/" + this.contract.id);
            request.tag(this);
            ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalProcessModel>>() {

                @Override
                public void onError(String errorCode, String reason) {
                    // A failed load still posts a process event built with true and leaves the row
                    // non-clickable, so listeners hear about it either way.
                    EventBus.getDefault().post(new OnContractProcessEvent(true));
                    contractApprovalRecord.setContent("无审批流程");
                    contractApprovalRecord.setEditable(false);
                }

                @Override
                public void onSuccess(WbgResponse<ApprovalProcessModel> response) {
                    contractApprovalRecord.setEditable(true);
                    ApprovalProcessModel approvalProcessModel = response.data;
                    // A null model or an empty process list is handled like the error case; the
                    // chain text is only built when at least one process exists.
                    if (approvalProcessModel == null || approvalProcessModel.getProcesses() == null
                            || approvalProcessModel.getProcesses().isEmpty()) {
                        contractApprovalRecord.setContent("无审批流");
                        contractApprovalRecord.setEditable(false);
                        EventBus.getDefault().post(new OnContractProcessEvent(true));
                        return;
                    } else {
                        // Otherwise listeners learn whether the process can be submitted before
                        // the chain text is built.
                        OnContractProcessEvent event = new OnContractProcessEvent();
                        event.setSubmitAble(approvalProcessModel.isSubmitAble());
                        EventBus.getDefault().post(event);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    List<ApprovalProcessesModel> processList = approvalProcessModel.getProcesses();
                    // Offset where the next assignee name begins; it moves past each "->" so each
                    // green span covers just one name.
                    int start = 0;
                    // Example: processes [A] and [B, C] build "A->B->C->", and the trailing arrow
                    // is trimmed below to "A->B->C".
                    for (int i = 0; i < processList.size(); i++) {
                        List<ApprovalPeopleModel> appr = processList.get(i).getAssigneeList();
                        List<String> unusableMR = processList.get(i).getPartialEmptyMRIds();
                        for (int j = 0; j < appr.size(); j++) {
                            ApprovalPeopleModel model = appr.get(j);
                            // An assignee counts as having no usable member when its id appears in
                            // its process's partial-empty list.
                            appendAssigneeName(builder, start, unusableMR.contains(model.getId()), model);
                            builder.append("->");
                            start = builder.length();
                        }
                    }
                    // drop the trailing "->"
                    builder.replace(builder.length() - 2, builder.length(), "");
                    // The spanned text keeps the green and red colors applied by
                    // appendAssigneeName.
                    contractApprovalRecord.setContentSpan(builder);
                }
            });
        } else if (contract.status != 1) {
            // Statuses other than 1 and 8 ask for the contract's own process, whose result is also
            // kept for the history screen.
            BaseRequest request = PelvaraRestClient.get("api/custom_process/get_process/" + contract.id);
            request.tag(this);
            ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
                @Override
                public void onError(String errorCode, String reason) {
                    // On failure the row falls back to the status text, becomes non-clickable and
                    // the server's reason is toasted.
                    contractApprovalRecord.setContent(contract.getStatusText());
                    contractApprovalRecord.setEditable(false);
                    Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<ApprovalModel> response) {
                    contractApprovalRecord.setEditable(true);
                    // Stored before the checks below, so the history screen gets the model even
                    // when only the status text is shown.
                    approvalModel = response.data;
                    List<ApprovalPeopleModel> approvers = approvalModel == null ? null : approvalModel.getApprover();
                    if (approvers == null || approvers.isEmpty()) {
                        contractApprovalRecord.setContent(contract.getStatusText());
                        return;
                    }

                    // Only the first approver is rendered in this branch.
                    ApprovalPeopleModel appr = approvers.get(0);
                    // Status 2 renders the approver's name with flags; other statuses show the
                    // plain status text.
                    if (contract.status != 2&&contract.status != 8) {
                        contractApprovalRecord.setContent(contract.getStatusText());
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        boolean isUnusableMR = true;
                        List<String> unusableMR = approvalModel.getMrMap().get(appr.getId());
                        if (unusableMR != null && !unusableMR.isEmpty()) {
                            isUnusableMR = false;
                        }
                        // Start 0 makes the green span, when applied, cover the name from the very
                        // beginning of the text.
                        appendAssigneeName(builder, 0, isUnusableMR, appr);
                        contractApprovalRecord.setContentSpan(builder);
                    }
                }
            });
        } else {
            // Reached for status 1 when detailType is not 1; no request is made.
            contractApprovalRecord.setContent(contract.getStatusText());
        }

    }

    /**
     * Path segment chosen by type and status: type 2 gives "620/" for status 8 and "610/"
     * otherwise; any other type gives "621/" for status 8 and "615/" otherwise.
     */
    private String getProcessPathPrefix(){
        return contract.type == 2 ? contract.status == 8? "620/":"610/":contract.status == 8 ? "621/":"615/";
    }

    /**
     * Joins values with the ideographic comma (U+3001); an empty or null list yields "". Example:
     * ["a","b"] builds "a、b、" and the trailing separator is dropped to give "a、b".
     */
    private String joinValues(List<String> values) {
        if (!ArrayUtils.isNotEmpty(values)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String v : values) {
            builder.append(v);
            builder.append('\u3001');
        }

        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '\u3001') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Builds one row per custom field, with the field name as title and the value taken from the
     * member that matches the field type. Rows are only appended, so a second call would duplicate
     * them.
     */
    private void addCustomFields() {
        if (!CollectionUtils.isEmpty(contract.customFields)) {
            for (ContractFieldModel.CustomFieldsBean fb : contract.customFields) {
                GeneralSingleItemView customerFieldView = new GeneralSingleItemView(activity);
                // Allows long custom values to wrap, which is why these rows use wrap-content
                // params instead of the fixed 44dp height.
                customerFieldView.setTvContentMaxLine();
                customerFieldView.setLayoutParams(customFieldParams);
                setTitleText(customerFieldView, fb.fieldName);
                //不同类型的自定义字段数值不同
                switch (fb.getType()) {
                    case 1:
                        customerFieldView.setContent(fb.valueStr);
                        break;
                    case 2:
                        customerFieldView.setContent(fb.valueDou);
                        break;
                    case 3:
                        String dateShowStr="";
                        // valueDate holds a number in text form; when it is missing or not a
                        // number, the row shows an empty string instead of failing the whole list.
                        try {
                            dateShowStr = DateUtils.formatDate(Long.parseLong(fb.valueDate));
                        }catch (Exception e){
                            // an unparseable date is shown as empty
                        }
                        customerFieldView.setContent(dateShowStr);
                        break;
                    case 4:
                        customerFieldView.setContent(fb.valueSingle);
                        break;
                    case 5:
                        customerFieldView.setContent(joinValues(fb.valueList));
                        break;
                }

                llCustomerLayout.addView(customerFieldView);
            }
        } else {
            // Hiding the container stops an empty block from taking space when the type defines no
            // custom fields.
            llCustomerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places the prebuilt default rows in the server's order, so the response decides both which
     * rows appear and where. Rows whose names are not listed are never added and stay off screen.
     */
    private void bindDefaultFields(List<ContractFieldModel.DefaultFieldsBean> defaultFields) {

        if (CollectionUtils.isEmpty(defaultFields)) {
            return;
        }

        // The loop index is passed along so that positions 3 and 8 get the header spacing.
        for (int idx = 0; idx < defaultFields.size(); idx ++) {
            ContractFieldModel.DefaultFieldsBean df = defaultFields.get(idx);
            // Names with no matching case are ignored.
            switch (df.getName()) {
                case "name":
                    addDefaultFieldView(contractNameView,idx,df.getStatus());
                    break;
                case "number":
                    addDefaultFieldView(contractNumberView,idx,df.getStatus());
                    break;
                case "signPsn":
                    addDefaultFieldView(mySignerView,idx,df.getStatus());

                    break;
                case "customSigner":
                    addDefaultFieldView(customSignerView,idx,df.getStatus());

                    break;
                case "amount":
                    addDefaultFieldView(totalAmountView,idx,df.getStatus());

                    break;
                case "projectId":
                    addDefaultFieldView(projectView,idx,df.getStatus());
                    projectView.setTag(4);
                    projectView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // Does nothing until a contract with a non-zero project id is bound.
                            if (contract == null || contract.projectId == 0L) {
                                return;
                            }
                            ProjectInvokeHelper.openProjectDetail(String.valueOf(contract.projectId));
                        }
                    });
                    break;
                case "signDate":
                    addDefaultFieldView(signingDateView,idx,df.getStatus());

                    break;
                case "dueDate":
                    addDefaultFieldView(endDateView,idx,df.getStatus());

                    break;
                case "supplierId":
                    addDefaultFieldView(customerView,idx,df.getStatus());
                    // Supplier type 2 opens the customer detail by supplierId; any other type
                    // opens the supplier detail with the supplier model itself.
                    customerView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (contract.supplier == null) {
                                return;
                            }
                            if (contract.supplier.type == 2) {
                                ProjectInvokeHelper.openCustomerDetail(activity, contract.supplierId);
                            } else {
                                SupplierDetailActivity.startAction(activity, contract.supplier);
                            }
                        }
                    });
                    break;
                case "supplierType":
                    addDefaultFieldView(customerTypeView,idx,df.getStatus());
                    break;
            }
        }

    }

    /**
     * Order matters here: views must be bound before initViews builds rows that refer to them, and
     * the rows must exist before bindContract, which returns early while contractNameView is null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contract_info_fragment, container, false);
        ButterKnife.bind(this, rootView);

        initViews();

        // Requires fragment arguments; when the key is absent, detailType keeps the default 2.
        detailType = getArguments().getInt("_intent_detail_type", 2);
        // Only a ContractDetailActivity host supplies a contract; under any other host the views
        // stay empty until an event brings one.
        if (activity instanceof ContractDetailActivity) {
            contract = ((ContractDetailActivity) activity).getContractModel();

            // The field request is asynchronous, but bindContract fills the same row objects right
            // away, so rows already carry their content when the response adds them to the layout.
            loadContractFields();

            bindContract(contract);
        }
        return rootView;
    }

    /**
     * Default-field rows built once in initViews and reused for every rebind; bindContract uses
     * contractNameView being non-null as the sign that they exist.
     */
    GeneralSingleItemView contractNameView, contractNumberView,
            customSignerView,mySignerView, signingDateView,
            endDateView, customerView, customerTypeView, projectView,totalAmountView;

    /**
     * Builds the layout params and all default rows, sets their titles, and prepares the approval
     * row and the attachment container; it needs activity and the bound views to be available.
     */
    private void initViews() {
        headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(44));
        headerParams.topMargin = 30;
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(44));
        itemParams.topMargin = 2;

        customFieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customFieldParams.topMargin = 2;

        contractNameView = new GeneralSingleItemView(activity);
        contractNumberView = new GeneralSingleItemView(activity);
        mySignerView = new GeneralSingleItemView(activity);

        customSignerView = new GeneralSingleItemView(activity);
        totalAmountView = new GeneralSingleItemView(activity);
        signingDateView = new GeneralSingleItemView(activity);
        endDateView = new GeneralSingleItemView(activity);
        customerView = new GeneralSingleItemView(activity);
        customerTypeView = new GeneralSingleItemView(activity);
        projectView = new GeneralSingleItemView(activity);
        setTitleRes(contractNameView, R.string.contract_name);
        setTitleRes(contractNumberView, R.string.contract_number);
        setTitleRes(mySignerView, R.string.contract_my_signer);
        setTitleRes(customSignerView, R.string.contract_custom_signer);
        setTitleRes(totalAmountView, R.string.contract_total_amount);
        setTitleRes(signingDateView, R.string.contract_signing_date);
        setTitleRes(endDateView, R.string.contract_end_date);
        setTitleRes(customerView, R.string.contract_custom_name);
        setTitleRes(customerTypeView, R.string.contract_custom_type);
        setTitleRes(projectView, R.string.contract_belong_to_project);
        setTitleRes(contractApprovalRecord, R.string.contract_approval_record_str);

        // Customer, project and approval rows start clickable because setTitleRes has just made
        // them non-editable.
        customerView.setEditable(true);
        projectView.setEditable(true);
        contractApprovalRecord.setEditable(true);
        bindClick(contractApprovalRecord);

        contractImageView.setAddMode(false);

        attachmentContainer = new AttachmentContainer(activity,false);
        // Clearing first keeps the attachment container as the only child even if the layout
        // already held views.
        contractFileContainer.removeAllViews();
        contractFileContainer.addView(attachmentContainer.getContainer());
    }

    /**
     * Loads the field definition for the contract's type and builds the default and custom rows
     * from it. The dialog is dismissed on both outcomes, and the cast holds because this is only
     * called when the host is a ContractDetailActivity.
     */
    private void loadContractFields() {
        showLoading();
        BaseRequest request = PelvaraRestClient.get("api/project/contract/type/" + contract.contractType.getId());
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
            @Override
            public void onError(String errorCode, String reason) {
                ((ContractDetailActivity) activity).dismissDialog();
                App.showToast(reason);
            }

            @Override
            public void onSuccess(WbgResponse<ContractFieldModel> response) {
                ((ContractDetailActivity) activity).dismissDialog();
                ContractFieldModel model = response.data;
                if (model != null) {
                    bindDefaultFields(model.getDefaultFields());

                    addCustomFields();
                }
            }
        });
    }

    /**
     * Sets a title from resources and makes the row non-clickable; callers that want a clickable
     * row must enable it afterwards.
     */
    private void setTitleRes(GeneralSingleItemView view, int titleRes) {
        view.setTvTitle(getString(titleRes));
        view.setEditable(false);
    }

    /**
     * Titles longer than 10 characters are cut; for example a 14-character name shows its first 10
     * characters followed by "...".
     */
    private void setTitleText(GeneralSingleItemView view, String title) {
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        view.setTvTitle(title);
        view.setEditable(false);
    }

    /**
     * Shows how much of the total the terms cover, coloring the amount and the percent green. Any
     * failure is only printed and leaves the text view as it was.
     */
    private void updateTermsCompleted(double amount, double percent) {
        try {
            terms_diget_completed.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
            String percentStr = ContractUtils.formatAmount(percent) + "%";
            String amountStr = ContractUtils.formatAmount(amount);
            int percentWith = percentStr.length();
            String hint = getString(R.string.contract_terms_input_completed,
                    amountStr, percentStr);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(hint);
            // The amount is colored at its first occurrence in the hint, so an identical string
            // earlier in the text would shift the span.
            int start = hint.indexOf(amountStr);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    start, start + amountStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The percent span covers the last characters of the hint, which relies on the
            // formatted resource string ending with the percent value.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    hint.length() - percentWith, hint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            terms_diget_completed.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens one of two history screens and passes its data through App.putData rather than through
     * the intent.
     */
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.contract_approval_record: {
                // New-model contracts pass the stored approvalModel with a status flag, and
                // nothing opens when detailType is 1; older contracts pass their reviews list.
                if(contract.newContract){
                    if(detailType!= 1){
                        App.putData("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);
                        App.putData("CONTRACT_STATUS",true);
                        GeneralFragmentActivity.startAction(activity, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                    }

                }else{
                    App.putData("CONTRACT_APPROVAL_RECORD_DATA", contract.reviews);
                    GeneralFragmentActivity.startAction(activity, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }

            }
            break;
        }
    }

    /**
     * Reports false while the scroll view is unbound and true when the vertical offset is zero or
     * less.
     */
    public boolean isScrolledToTop() {
        if (nestedScroll == null) {
            return false;
        }
        return nestedScroll.getScrollY() <= 0;
    }

    /**
     * Linear search over the current children; an empty layout answers false at once.
     */
    public boolean isInDefaultLayout(GeneralSingleItemView view){
        if(llDefaultLayout.getChildCount()==0){
            return false;
        }
        for(int i=0;i<llDefaultLayout.getChildCount();i++){
            if(llDefaultLayout.getChildAt(i).equals(view)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fills every view from the model, then refreshes the approval row. A null model is ignored; a
     * model that arrives before the views exist is only stored.
     */
    public void bindContract(ContractModel contract) {
        if (contract == null) {
            return;
        }
        // Stored before the view check, so an event received early still replaces the model that
        // click handlers and later binds read.
        this.contract = contract;
        if (contractNameView == null) {
            return;
        }

        // Type 2 switches the customer and customer-type titles to the receiving wording; all
        // other types use the payment wording.
        setTitleRes(customerView, contract.type == 2 ? R.string.contract_receive_customer : R.string.contract_payment_customer);
        setTitleRes(customerTypeView, contract.type == 2 ? R.string.contract_receive_customer_type : R.string.contract_payment_customer_type);

        contractNameView.setContent(contract.name);
        contractNumberView.setContent(contract.number);
        mySignerView.setContent(contract.signPsnInfo != null ? contract.signPsnInfo.fullname : "");
        customSignerView.setContent(TextUtils.isEmpty(contract.customSigner) ? "" : contract.customSigner);
        totalAmountView.setContent(contract.amount);
        signingDateView.setContent(DateUtils.formatDate(contract.signDate));
        endDateView.setContent(DateUtils.formatDate(contract.dueDate));
        customerView.setContent(contract.supplier != null ? contract.supplier.name : "");
        // A missing supplier or supplier type shows a dash placeholder instead of an empty row.
        customerTypeView.setContent(contract.supplier != null && contract.supplier.supplierType != null ?
                contract.supplier.supplierType : "——");
        projectView.setContent(contract.projectName);
        contractNote.setText(TextUtils.isEmpty(contract.remark) ? getString(R.string.task_no_data) : contract.remark);
        // These rows are only switched to clickable here; a later bind with empty values leaves
        // them as they were.
        if (!TextUtils.isEmpty(contract.projectName)) {
            projectView.setEditable(true);
        }

        if (contract.supplier != null && !TextUtils.isEmpty(contract.supplier.name)) {
            customerView.setEditable(true);
        }

        contractApprovalRecord.setContent(contract.getCurrApprovalStatus());

        // The mode is set before the data, and completion is counted from the container after
        // setData so it reflects the new terms.
        contractTermsContainer.setMode(1);
        contractTermsContainer.setData(contract.type, contract.amount, contract.spec);
        updateTermsCompleted(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());

        // Lists that are null or empty hide their section entirely.
        if (contract.newAttachments != null && contract.newAttachments.size() > 0) {
            attachmentContainer.setFileList(contract.newAttachments);
            attachmentContainer.refreshViews();
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.GONE);
        }
        if (contract.attachments != null && contract.attachments.size() > 0) {
            contractImageView.setImageUrls(contract.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // The terms section and the principal block share this visibility rule.
        if (ContractUtils.getContractType(this.contract.status) != 1)
            contractTermsLayout.setVisibility(View.GONE);
        else
            contractTermsLayout.setVisibility(View.VISIBLE);

        userLayout.setVisibility(ContractUtils.getContractType(this.contract.status) != 1 ? View.GONE : View.VISIBLE);

        if (ContractUtils.getContractType(this.contract.status) == 1 && this.contract.principalByIdInfo != null) {
            username.setText(this.contract.principalByIdInfo.fullname == null ? "" : this.contract.principalByIdInfo.fullname);
            // createdAt is converted to text before formatting because this DateUtils method takes
            // a string.
            date.setText(DateUtils.formatDateTime(String.valueOf(this.contract.createdAt)));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads principalById from the current contract when tapped, so it follows
                    // later rebinds.
                    UserContactDetailActivity.runActivity(activity, String.valueOf((ContractInfoFragment.this.contract.principalById)));
                }
            });
            if (!TextUtils.isEmpty(this.contract.principalByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.getImageUrl(this.contract.principalByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }
        }

        // Runs last because it may replace the approval text set earlier in this method and may
        // start a network request.
        refreshApprovalRecord();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any view exists, is why bindContract checks that the rows have
        // been built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the code-built rows from their containers when the fragment is destroyed.
        llDefaultLayout.removeAllViews();
        llCustomerLayout.removeAllViews();
        // The registration check avoids unregistering an object the bus does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the views can be
     * updated directly.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }

        // Only type 11 is handled; it updates detailType first so that the approval logic started
        // by bindContract uses the new value.
        if (event.type == 11) {
            detailType = event.flag;
            bindContract(event.model);
        }
    }



    /**
     * True while the page is scrolled to its top (or not laid out yet), so a drag may move the
     * dashboard above it.
     */
    public boolean isAtTop() {
        // Unlike isScrolledToTop, an unbound scroll view counts as being at the top here, and the
        // test asks whether upward scrolling is still possible instead of reading the offset.
        return nestedScroll == null || !nestedScroll.canScrollVertically(-1);
    }
}
