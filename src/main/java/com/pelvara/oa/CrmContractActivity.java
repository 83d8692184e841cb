package com.pelvara.oa;

import com.pelvara.uicomp.DialogClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.crm.event.OnContractChangedEvent;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CreateContractApi;
import com.pelvara.oa.net.CrmNet.GetContractDetailApi;
import com.pelvara.oa.net.CrmNet.UpdateContractApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.photo.PreviewActivity;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.widget.DeleteableListView.OnImageClickListener;
import com.pelvara.uicomp.widget.dialog.TitleContentDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新建合同， 合同信息
 */
public class CrmContractActivity extends PhotoChooseActicity implements OnImageClickListener {

    /**
     * Text inputs read by `readInputs` and checked by `verifyInputs`; package-private so those
     * static helpers and other classes in the package can reach them.
     */
    CrmCustomEditText nameEdit;
    CrmCustomEditText totalAmountEdit;
    CrmCustomEditText discountEdit;
    CrmCustomEditText customerSignedPersonEdit;
    CrmCustomEditText contractNumEdit;
    CrmCustomEditText descriptionEdit;

    /**
     * Selection rows whose clicks all go to the shared `clickListener`; in detail mode without
     * permission they get no listener and their arrows are hidden.
     */
    CrmCustomSelectItemView customerItem;
    private CrmCustomSelectItemView opportunityItem;
    CrmCustomSelectItemView signedDateItem;
    CrmCustomSelectItemView signedPersonItem;
    CrmCustomSelectItemView payTypeItem;
    private CrmCustomSelectItemView startDateItem;
    private CrmCustomSelectItemView endDateItem;

    private TextView leftButton;
    private TextView saveButton;

    /**
     * Groups thousands and keeps at most two fraction digits, so 1234.5 shows as "1,234.5"; detail
     * mode also sets a minimum of two, giving "1,234.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");

    /**
     * One listener instance serves every clickable view and the title buttons; it is built at
     * field initialisation with this activity.
     */
    private DialogClickListener clickListener = new ContractClickListener(this);

    /**
     * The picker and its mask container are always shown and hidden together
     * (`showDateTimePicker`, `hideDatePicker`).
     */
    MyDateAndTimePicker dateTimePicker;
    View pickerContainer;

    /**
     * Never null once `onCreate` has run, because a missing extra is replaced by a new model.
     */
    ContractModel contract;

    /**
     * When true, the customer comes from the "customer" intent extra rather than from the contract
     * passed in.
     */
    boolean customerSticky = false;

    /**
     * Matched in `onActivityResult` for request 4121 against the same names given to
     * `setParamsField`, to pick which model field receives the returned text.
     */
    String editingField;
    /**
     * 0 selects the create branch in `onCreate`, 1 the detail branch; any other value takes
     * neither branch.
     */
    int operationType;

    /**
     * Indexed directly by `contract.payType` when a pay type is shown.
     */
    String[] payTypes;

    List<String> imagePaths = new ArrayList<>();

    /**
     * Rebuilt from scratch on each `uploadAttachmentsAndSave` call and joined by
     * `buildAttachmentString`.
     */
    List<String> existingImageUrls = new ArrayList<>();

    /**
     * Its pending messages are dropped in `onDestroy`.
     */
    ContractUiHandler uiHandler;

    /**
     * Pairs each name with its array index, so {"A", "B"} becomes ("A", 0) and ("B", 1); the order
     * of the input array fixes the numbers.
     */
    static ArrayList<DictItem> toDictItems(String[] names) {
        ArrayList<DictItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(new DictItem(names[i], i));
        }
        return items;
    }

    // copies the text inputs into the contract model
    static void readInputs(CrmContractActivity activity) {
        activity.contract.name = activity.nameEdit.getContent();
        // Grouping commas from the formatted amount are stripped before parsing, so "1,234.50"
        // becomes 1234.5; an empty field stores 0.0.
        if (!TextUtils.isEmpty(activity.totalAmountEdit.getContent())) {
            activity.contract.totalAmount = Double.parseDouble(activity.totalAmountEdit.getContent().replaceAll(",", ""));
        } else {
            activity.contract.totalAmount = 0.0;
        }
        String content = activity.discountEdit.getContent();
        // Both an empty field and the placeholder text that `populateViews` shows for a discount
        // of 10 are read back as "10", so an untouched field stores 10.0.
        String discount = !content.equals("无折扣") && !TextUtils.isEmpty(content)
                ? activity.discountEdit.getContent().trim()
                : "10";
        activity.contract.discount = Float.parseFloat(discount);
        activity.contract.customerSignedPerson = activity.customerSignedPersonEdit.getContent();
        activity.contract.contractNum = activity.contractNumEdit.getContent();
        activity.contract.description = activity.descriptionEdit.getContent();
    }

    /**
     * Package-level entry to the private `uploadFile`, letting code outside this class upload the
     * entry at `position` of `paths`.
     */
    static void continueUpload(CrmContractActivity activity, int position, List<String> paths) {
        activity.uploadFile(position, paths);
    }

    /**
     * The response handler is wired to `ContractDetailCallback` before `execute` runs, so the
     * loaded detail reaches this activity.
     */
    static void loadContractDetail(CrmContractActivity activity, long contractId) {
        activity.showDefaultLoading();
        GetContractDetailApi request = new GetContractDetailApi(contractId);
        new PelvaraHttpResponseHandler(activity, request, new ContractDetailCallback(activity));
        PelvaraRestClient.execute(request);
    }

    // shows the date picker for the clicked date item, defaulting an empty date to now
    static void showDateTimePicker(CrmContractActivity activity, CrmCustomSelectItemView item) {
        // The soft keyboard is hidden first so it does not cover the picker that is made visible
        // next.
        DensityUtils.hideSoftKeyboard(activity);
        activity.dateTimePicker.setVisibility(View.VISIBLE);
        activity.pickerContainer.setVisibility(View.VISIBLE);
        // The change listener is bound to the clicked item, so picker changes update only that
        // row.
        activity.dateTimePicker.setOnDateTimeChangeListener(new ContractDateChangeListener(activity, item));
        // In each case an empty row means no date yet: the current time is stored and, in detail
        // mode, saved at once through `updateContract` before the row and the picker are set to
        // the stored value.
        switch (item.getId()) {
            case R.id.crm_contract_signed_date_view:
                if (TextUtils.isEmpty(item.getContent())) {
                    activity.contract.signedDate = System.currentTimeMillis();
                    if (activity.operationType == 1) {
                        activity.updateContract(activity.contract);
                    }
                }
                item.setContent(ScreenTextUtils.formatDate(String.valueOf(activity.contract.signedDate)));
                activity.dateTimePicker.setDateTime(activity.contract.signedDate);
                break;
            case R.id.crm_contract_start_date_view:
                if (TextUtils.isEmpty(item.getContent())) {
                    activity.contract.startDate = System.currentTimeMillis();
                    if (activity.operationType == 1) {
                        activity.updateContract(activity.contract);
                    }
                }
                item.setContent(ScreenTextUtils.formatDate(String.valueOf(activity.contract.startDate)));
                activity.dateTimePicker.setDateTime(activity.contract.startDate);
                break;
            case R.id.crm_contract_end_date_view:
                if (TextUtils.isEmpty(item.getContent())) {
                    activity.contract.endDate = System.currentTimeMillis();
                    if (activity.operationType == 1) {
                        activity.updateContract(activity.contract);
                    }
                }
                item.setContent(ScreenTextUtils.formatDate(String.valueOf(activity.contract.endDate)));
                activity.dateTimePicker.setDateTime(activity.contract.endDate);
                break;
            default:
                break;
        }
    }

    /**
     * Package-level access to the private `updateContract`.
     */
    static void requestUpdate(CrmContractActivity activity, ContractModel model) {
        activity.updateContract(model);
    }

    /**
     * Package-level access to the private `createContract`.
     */
    static void requestCreate(CrmContractActivity activity, ContractModel model) {
        activity.createContract(model);
    }

    /**
     * The current customer, if any, is passed along as "selectedCustomer"; the choice comes back
     * in `onActivityResult` under request code 4100 with result code 20.
     */
    static void selectCustomer(CrmContractActivity activity) {
        Intent intent = new Intent(activity, SelectCustomerActivity.class);
        intent.putExtra("title", "选择客户");
        if (activity.contract.customer != null) {
            intent.putExtra("selectedCustomer", activity.contract.customer);
        }
        activity.startActivityForResult(intent, 4100);
    }

    static void selectOpportunity(CrmContractActivity activity) {
        Intent intent = new Intent(activity, SelectOpportunityActivity.class);
        // Type 1 passes the current customer as "must_be_the_customer"; with no customer the type
        // is 2 and no customer is sent. The current opportunity is passed in both cases, and the
        // result returns under 4122.
        int selectType;
        if (activity.contract.customer != null) {
            selectType = 1;
        } else {
            selectType = 2;
        }
        intent.putExtra("selectType", selectType);
        if (selectType == 1) {
            intent.putExtra("must_be_the_customer", activity.contract.customer);
        }
        intent.putExtra("opportunity", activity.contract.opportunity);
        activity.startActivityForResult(intent, 4122);
    }

    static boolean verifyInputs(CrmContractActivity activity) {
        // Checks run in a fixed order and stop at the first failure: name and customer, then
        // discount, then amount digits, then the remaining rows and inputs.
        if (activity.nameEdit.verify() && activity.customerItem.verify()) {
            boolean discountValid;
            // A discount above 10 is rejected with a toast; for example "9.5" passes and "12"
            // fails. An empty field is allowed.
            if (!TextUtils.isEmpty(activity.discountEdit.getContent())
                    && Float.parseFloat(activity.discountEdit.getContent()) > 10.0F) {
                Toast.makeText(activity, "折扣不能大于10", Toast.LENGTH_SHORT).show();
                discountValid = false;
            } else {
                discountValid = true;
            }
            if (discountValid) {
                String amount = activity.totalAmountEdit.getContent();
                boolean amountValid;
                // Only the part before the first dot is counted, so "1234567890123.45" has 13
                // integer characters and is rejected, while "123456789012.99" passes.
                if (!TextUtils.isEmpty(amount) && amount.split("\\.")[0].length() > 12) {
                    Toast.makeText(activity, "合同金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    amountValid = false;
                } else {
                    amountValid = true;
                }
                if (amountValid && activity.signedDateItem.verify() && activity.signedPersonItem.verify()
                        && activity.customerSignedPersonEdit.verify() && activity.payTypeItem.verify()
                        && activity.contractNumEdit.verify() && activity.descriptionEdit.verify()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Package-level entry for saving a new contract: attachments are handled first, then
     * `createContract`.
     */
    static void uploadAndCreate(CrmContractActivity activity) {
        activity.uploadAttachmentsAndSave(true);
    }

    public static Intent createIntent(Context context) {
        // Opens the screen in create mode with no contract and with permission granted.
        return createIntentForContract(context, null, 0, true);
    }

    /**
     * Starts as true, but `onCreate` always overwrites it from the "hasPermission" extra, which
     * falls back to false.
     */
    boolean hasPermission = true;

    /**
     * Puts the three extras that `onCreate` reads back; "is_customer_sticky" and "customer" are
     * not set here, so intents built this way never take the sticky-customer path.
     */
    public static Intent createIntentForContract(Context context, ContractModel contra, int op, boolean bol) {
        Intent intent = new Intent(context, CrmContractActivity.class);
        intent.putExtra("contract", contra);
        intent.putExtra("contract_operation_type", op);
        intent.putExtra("hasPermission", bol);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903058);
        Intent intent = getIntent();

        // Missing extras fall back to create mode and to a non-sticky customer.
        operationType = intent.getIntExtra("contract_operation_type",
                0);
        customerSticky = intent.getBooleanExtra("is_customer_sticky",
                false);
        contract = (ContractModel) intent.getSerializableExtra("contract");
        hasPermission = intent.getBooleanExtra("hasPermission", false);
        // A fresh model is needed here because every later step writes into `contract` directly.
        if(contract == null){
            contract = new ContractModel();
        }
        // A sticky customer replaces whatever customer the passed contract held.
        if (customerSticky) {
            contract.customer = (CustomerModel) intent.getSerializableExtra("customer");
        }

        payTypes = getResources().getStringArray(2131296282);

        uiHandler = new ContractUiHandler(this);

        leftButton = findViewById(R.id.crm_title_left_edit_btn);
        TextView titleView = findViewById(R.id.crm_title_center_text);
        saveButton = findViewById(R.id.crm_title_right_save_btn);

        nameEdit = findViewById(R.id.crm_contract_name_textview);
        totalAmountEdit = findViewById(R.id.crm_contract_totol_amount_value_edit);
        discountEdit = findViewById(R.id.crm_contract_discount_value_edit);
        customerSignedPersonEdit = findViewById(R.id.crm_contract_customer_signed_person_edit);
        contractNumEdit = findViewById(R.id.crm_contract_contract_number_edit);
        descriptionEdit = findViewById(R.id.crm_contract_desc_value_edit);

        customerItem = findViewById(R.id.crm_contract_customer_view);
        opportunityItem = findViewById(R.id.crm_contract_opportunity_view);
        signedDateItem = findViewById(R.id.crm_contract_signed_date_view);
        signedPersonItem = findViewById(R.id.crm_contract_signed_person_view);
        payTypeItem = findViewById(R.id.crm_contract_pay_type_view);
        startDateItem = findViewById(R.id.crm_contract_start_date_view);
        endDateItem = findViewById(R.id.crm_contract_end_date_view);

        pickerContainer = findViewById(R.id.dateTimePickerMaskView);
        dateTimePicker = findViewById(R.id.dateTimePicker);

        bindPicker(this.findViewById(R.id.crm_contract_sv), new TextView(this));

        // Create mode: inputs are editable, the signed date defaults to now, and the signer
        // defaults to the current user.
        if (operationType == 0) {
            titleView.setText("新建合同");
            saveButton.setText("保存");
            saveButton.setVisibility(View.VISIBLE);

            nameEdit.setEditable(true);
            totalAmountEdit.setEditable(true);
            discountEdit.setEditable(true);

            contract.signedDate = System.currentTimeMillis();
            signedDateItem.setContent(ScreenTextUtils.formatDate(String.valueOf(contract.signedDate)));

            customerSignedPersonEdit.setEditable(true);
            contractNumEdit.setEditable(true);
            descriptionEdit.setEditable(true);

            if (customerSticky) {
                customerItem.setContent(contract.customer.getName());
                customerItem.hideArrow();
            }

            // The current user is looked up by id and converted into the contact form that
            // `signedPerson` holds.
            User user = UserModel.getInstance(this).queryUserByUserId(YXUser.currentUser(this).getId());
            contract.signedPerson = UserModel.getInstance(this).converToContact(user);
            signedPersonItem.setContent(contract.signedPerson.getFullname());

            // -1 marks that no pay type has been chosen yet.
            contract.payType = -1;

            customerItem.setOnClickListener(clickListener);
            opportunityItem.setOnClickListener(clickListener);
            signedDateItem.setOnClickListener(clickListener);
            signedPersonItem.setOnClickListener(clickListener);
            payTypeItem.setOnClickListener(clickListener);
            startDateItem.setOnClickListener(clickListener);
            endDateItem.setOnClickListener(clickListener);

        } else if (operationType == 1) {
            titleView.setText("合同信息");
            // Detail amounts always show two decimals, for example 5000 as "5,000.00".
            amountFormat.setMinimumFractionDigits(2);
            saveButton.setVisibility(View.GONE);

            nameEdit.setEditable(false);
            totalAmountEdit.setEditable(false);
            discountEdit.setEditable(false);
            customerSignedPersonEdit.setEditable(false);
            contractNumEdit.setEditable(false);
            descriptionEdit.setEditable(false);

            // Without permission every row loses its arrow, inputs are disabled, attachments
            // cannot be deleted, and no click listeners are attached, so the screen is read-only.
            if (!hasPermission) {
                customerItem.hideArrow();
                opportunityItem.hideArrow();
                signedDateItem.hideArrow();
                signedPersonItem.hideArrow();
                payTypeItem.hideArrow();
                startDateItem.hideArrow();
                endDateItem.hideArrow();
                setPickerVisibility(View.GONE);
                nameEdit.setEnabled(false);
                totalAmountEdit.setEnabled(false);
                discountEdit.setEnabled(false);
                customerSignedPersonEdit.setEnabled(false);
                contractNumEdit.setEnabled(false);
                descriptionEdit.setEnabled(false);
                listView.setDeletable(false);
            } else {
                customerItem.setEditable(true);
                opportunityItem.setEditable(true);
                signedDateItem.setEditable(true);
                signedPersonItem.setEditable(true);
                payTypeItem.setEditable(true);
                startDateItem.setEditable(true);
                endDateItem.setEditable(true);

                // Each params field name matches one branch of the request-4121 handling in
                // `onActivityResult`.
                nameEdit.setParamsField("name");
                nameEdit.setOnClickListener(clickListener);

                totalAmountEdit.setParamsField("totalAmount");
                totalAmountEdit.setOnClickListener(clickListener);

                discountEdit.setParamsField("discount");
                discountEdit.setOnClickListener(clickListener);

                customerSignedPersonEdit
                        .setParamsField("customerSignedPerson");
                customerSignedPersonEdit.setOnClickListener(clickListener);

                contractNumEdit.setParamsField("contractNum");
                contractNumEdit.setOnClickListener(clickListener);

                descriptionEdit.setParamsField("description");
                descriptionEdit.setOnClickListener(clickListener);

                customerItem.setOnClickListener(clickListener);
                opportunityItem.setOnClickListener(clickListener);
                signedDateItem.setOnClickListener(clickListener);
                signedPersonItem.setOnClickListener(clickListener);
                payTypeItem.setOnClickListener(clickListener);
                startDateItem.setOnClickListener(clickListener);
                endDateItem.setOnClickListener(clickListener);
                // Attachment deletion is enabled only here and reported to
                // `AttachmentDeleteListener`.
                listView.setDeletable(true);
                listView.setListener(new AttachmentDeleteListener(this));
            }

            // Fills the views from the passed contract; create mode skips this.
            populateViews();
        }

        // The title buttons get the shared listener in both modes, even though the save button is
        // hidden in detail mode.
        leftButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        listView.setImageListener(this);
    }

    /**
     * Does nothing with a single picked image in this activity.
     */
    @Override
    final void onImagePicked(String text) {
    }

    /**
     * Does nothing with a batch of picked images in this activity.
     */
    @Override
    final void onImagesPicked(List<String> imagePaths) {
    }

    private void uploadAttachmentsAndSave(boolean isNew) {

        // Cleared first so that repeated saves do not collect duplicate URLs.
        existingImageUrls.clear();
        List<String> needUploadAttachements = new ArrayList<String>();
        for (String attachment : imagePaths) {
            if (attachment.startsWith("http://")) {
                existingImageUrls.add(attachment);
            } else {
                needUploadAttachements.add(attachment);
            }
        }

        // With nothing to upload, a new contract is created as it stands, while an existing one
        // gets its attachment string rebuilt from the URLs before the update.
        if (needUploadAttachements.isEmpty()) {
            if (isNew) {
                createContract(contract);
            } else {
                contract.attachments = buildAttachmentString();
                updateContract(contract);
            }
        } else {
            imagePaths.removeAll(needUploadAttachements);
            uploadFile(0, needUploadAttachements);
        }
    }

    private void uploadFile(int position, List<String> paths) {
        // The progress text gets a 1-based index and the total, so position 0 of two files is
        // formatted with (1, 2).
        showLoading(String.format(getString(2131231973), (position + 1), paths.size()));
        UploadFileApi request = new UploadFileApi(paths.get(position));
        // The callback receives the position and the full list so the next file can be uploaded
        // after this one.
        new PelvaraHttpResponseHandler(request, new UploadCallback(this, position, paths));
        PelvaraRestClient.execute(request);
    }

    /**
     * Joins the URLs with commas and drops the trailing comma: ["a", "b"] gives "a,b", and an
     * empty list gives "".
     */
    final String buildAttachmentString() {
        StringBuilder urlString = new StringBuilder();
        for (String url : existingImageUrls)
            urlString.append(url).append(',');
        if (urlString.length() > 0
                && urlString.charAt(urlString.length() - 1) == ',') {
            urlString.deleteCharAt(urlString.length() - 1);
        }
        return urlString.toString();
    }

    /**
     * Writes every model field into its view; a null contract closes the screen instead.
     */
    final void populateViews() {
        if (contract != null) {
            nameEdit.setText(contract.name);
            customerItem.setContent(contract.customer.getName());
            opportunityItem.setContent(contract.opportunity == null ? "" : contract.opportunity.getName());

            totalAmountEdit.setText(amountFormat.format(contract.totalAmount));
            // A discount of 10 is shown as the placeholder text that `readInputs` turns back into
            // 10; any other value uses `Double.toString`, so 8.5 shows "8.5".
            if (contract.discount == 10) {
                discountEdit.setText("无折扣");
            } else {
                discountEdit.setText(Double.toString(contract.discount));
            }
            signedDateItem.setContent(ScreenTextUtils.formatDate(String.valueOf(contract.signedDate)));
            signedPersonItem.setContent(contract.signedPerson.getFullname());

            customerSignedPersonEdit.setText(contract.customerSignedPerson);
            payTypeItem.setContent(payTypes[contract.payType]);
            // A start or end date of 0 or less is treated as unset and leaves the row empty.
            if (contract.startDate > 0) {
                startDateItem.setContent(ScreenTextUtils.formatDate(String.valueOf(contract.startDate)));
            }
            if (contract.endDate > 0) {
                endDateItem.setContent(ScreenTextUtils.formatDate(String.valueOf(contract.endDate)));
            }
            contractNumEdit.setText(contract.contractNum);
            descriptionEdit.setText(contract.description);

            String attachments = contract.attachments;
            // Reverses `buildAttachmentString`: "a,b" becomes ["a", "b"]; an empty string leaves
            // `imagePaths` unchanged.
            if (!TextUtils.isEmpty(attachments)) {
                imagePaths.clear();
                String[] urlArray = attachments.split(",");
                imagePaths.addAll(Arrays.asList(urlArray));
            }

            listView.clearImages();
            listView.addImageView(imagePaths, null);


            // File attachments are copied into `chooseFileList` and shown as attachment items;
            // deletion follows `hasPermission`.
            List<MyFile> attachmentsFile = contract.newAttachments;
            chooseFileList.clear();
            listView.clearFiles();
            if (attachmentsFile != null) {
                chooseFileList.addAll(attachmentsFile);
                listView.setDeletable(hasPermission);
                ArrayList<AttachmentItem> attachmentList = new ArrayList<AttachmentItem>();
                for (int i = 0; i < attachmentsFile.size(); i++) {
                    MyFile file = attachmentsFile.get(i);
                    attachmentList.add(new AttachmentItem(this, file.getFname(), file.getFsize(),
                            file.getRecordid(), CustomeDetailAttachmentView.getAttachmentIcon(file
                            .getFname()), file.getFileid(), file.getRemotesrc()));
                }

                listView.addFileViewList(attachmentList);
            }
        } else {
            this.finish();
        }
    }

    /**
     * Hides both picker views together, matching how `showDateTimePicker` shows them.
     */
    final void hideDatePicker() {
        pickerContainer.setVisibility(View.GONE);
        dateTimePicker.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Customer result: a change counts only when the selection is cleared, differs by id, or
        // fills an empty customer; picking the same customer again does nothing.
        if (requestCode == 4100
                && resultCode == 20) {
            CustomerModel selectedCustomer = (CustomerModel) data.getSerializableExtra("selectedCustomer");

            if (selectedCustomer == null
                    || contract.customer != null && selectedCustomer.getId() != contract.customer.getId()
                    || contract.customer == null) {

                // In detail mode the customer cannot be cleared; the early return also skips the
                // save at the end of this method.
                if (selectedCustomer == null && operationType == 1) {
                    Toast.makeText(this, "客户不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any real change of customer clears the opportunity, since opportunities are
                // picked per customer in `selectOpportunity`.
                contract.opportunity = null;
                opportunityItem.setContent("");

                contract.customer = selectedCustomer;
                if (contract.customer != null) {
                    customerItem.setContent(contract.customer.getName());
                } else {
                    customerItem.setContent("");
                }

            }
        } else if (requestCode == 4122 && resultCode == 20) {
            // Same change test as for customers, but by opportunity id.
            OpportunityModel selectedOpportunity = (OpportunityModel) data.getSerializableExtra("opportunity");
            if (selectedOpportunity == null
                    || contract.opportunity != null && selectedOpportunity.getId() != contract.opportunity.getId()
                    || contract.opportunity == null) {

                contract.opportunity = selectedOpportunity;
                if (contract.opportunity != null) {
                    opportunityItem.setContent(contract.opportunity.getName());
                    // With no customer yet, `OpportunityCustomerLoader` runs on a new background
                    // thread for the chosen opportunity; otherwise, in detail mode with
                    // permission, the contract is saved at once.
                    if (contract.customer == null) {
                        new Thread(new OpportunityCustomerLoader(this, contract.opportunity)).start();
                    } else {
                        if (hasPermission && operationType == 1) {
                            updateContract(contract);
                        }
                    }
                } else {
                    opportunityItem.setContent("");
                }
            }
            // an opportunity result never goes through the attachment save below
            return;
        } else if (requestCode == 4123 && resultCode == 200) {
            // The signer comes from SelectSignedContactActivity: result 200 with "selectedContact".
            ContactsModel person = (ContactsModel) data.getSerializableExtra("selectedContact");
            // A null contact clears both the model's signer and the row's text.
            contract.signedPerson = person;
            signedPersonItem.setContent(person == null ? "" : person.getFullname());
        } else if (requestCode == 4124
                && resultCode == 20) {
            // The returned index, which defaults to 0, is stored as `payType` and used to look up
            // the label in `payTypes`.
            int payType = data.getIntExtra("select", 0);
            contract.payType = payType;
            payTypeItem.setContent(payTypes[payType]);
        } else if (requestCode == 4121
                && resultCode == RESULT_OK) {
            // The returned text goes into the field named by `editingField`; this request code is
            // left out of the final save block.
            String content = data.getStringExtra("result");

            if (TextUtils.equals(editingField, "name")) {
                contract.name = content;
                nameEdit.setText(content);
            } else if (TextUtils.equals(editingField, "totalAmount")) {
                // The amount is stored as parsed and shown formatted, so "1234.5" is displayed as
                // "1,234.50" in detail mode.
                contract.totalAmount = Double.parseDouble(content);
                totalAmountEdit.setText(amountFormat.format(Double.parseDouble(content)));
            } else if (TextUtils.equals(editingField, "discount")) {
                // An empty discount stores 10, while the view shows the empty text as returned.
                if (TextUtils.isEmpty(content)) {
                    contract.discount = 10;
                } else {
                    contract.discount = Double.parseDouble(content);
                }
                discountEdit.setText(content);
            } else if (TextUtils.equals(editingField, "customerSignedPerson")) {
                contract.customerSignedPerson = content;
                customerSignedPersonEdit.setText(content);
            } else if (TextUtils.equals(editingField, "contractNum")) {
                contract.contractNum = content;
                contractNumEdit.setText(content);
            } else if (TextUtils.equals(editingField, "description")) {
                contract.description = content;
                descriptionEdit.setText(content);
            }
            // Other parts of the app are told the contract changed through the shared event bus.
            EventBus.getDefault().post(new OnContractChangedEvent());

        } else if (RESULT_OK == resultCode && 1003 == requestCode) {
            ArrayList<PreviewItem> items = data.getParcelableArrayListExtra("items");
            List<String> images = new ArrayList<>();
            List<String> documents = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                for (PreviewItem item : items) {
                    if (item.selected) {
                        String name = item.newPath;
                        if (TextUtils.isEmpty(name)) {
                            String url = item.path;
                            if (url.startsWith("http://")) {
                                images.add(url);
                            } else {
                                documents.add(url);
                            }
                        } else {
                            documents.add(name);
                        }
                    }
                }
            }
            if (listView != null) {
                listView.clearImages();
                listView.addImageView(images, null);
                listView.addImageView(documents, "file://");
            }
        } else if (RESULT_OK == resultCode && 1002 == requestCode) {
            // The chosen files replace chooseFileList entirely and are stored on the contract for the
            // save below.
            chooseFileList = (ArrayList<MyFile>) data.getSerializableExtra("mfilechoose");
            // The previous file views are removed before the returned list is shown.
            listView.clearFiles();
            if (listView != null) {
                for (MyFile file : chooseFileList) {
                    listView.addFileView(new AttachmentItem(this, file.getFname(), file.getFsize(),
                            file.getRecordid(), CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(), file.getRemotesrc()));
                }

            }
            // Stored on the model so the save below sends the new file list.
            contract.newAttachments = chooseFileList;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // In detail mode with permission, any result that was not cancelled and is not 4121
        // rebuilds `imagePaths` from the list view and saves the whole contract, including
        // attachments.
        if (hasPermission && operationType == 1 && resultCode != RESULT_CANCELED && requestCode != 4121) {
            imagePaths.clear();
            List<String> pathList = this.listView.getPathList();
            imagePaths.addAll(pathList);
            uploadAttachmentsAndSave(false);
        }
    }

    /**
     * The model is passed to `UpdateContractCallback` as well as the request, so the callback can
     * use the same object that was sent.
     */
    private void updateContract(ContractModel contract) {
        showDefaultLoading();
        UpdateContractApi request = new UpdateContractApi(contract);
        new PelvaraHttpResponseHandler(this, request, new UpdateContractCallback(this, contract));
        PelvaraRestClient.execute(request);
    }

    /**
     * Shows loading, then sends the create request with `CreateContractCallback` attached before
     * `execute`.
     */
    private void createContract(ContractModel contract) {
        showDefaultLoading();
        CreateContractApi request = new CreateContractApi(contract);
        new PelvaraHttpResponseHandler(this, request, new CreateContractCallback(this));
        PelvaraRestClient.execute(request);
    }

    @Override
    public final void onImageClicked(int position) {
        if (hasPermission) {
            List<String> pathList = this.listView.getPathList();
            // An empty or null path list opens nothing.
            if (pathList != null && pathList.size() > 0) {
                ArrayList<PreviewItem> items = new ArrayList<>();
                for (String path : pathList) {
                    PreviewItem p = new PreviewItem();
                    p.path = path;
                    items.add(p);
                }
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("items", items);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1003);
            }
        } else {
            List<String> pathList = this.listView.getPathList();
            Intent intent = new Intent(this, ScanImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image_url_list", (Serializable) pathList);
            bundle.putInt("initPosition", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Only create mode asks for confirmation before leaving; other modes go back at once.
        if (operationType == 0) {
            final TitleContentDialog dialog = new TitleContentDialog(this);
            TextView contentView = new TextView(this);
            contentView.setGravity(Gravity.CENTER);
            contentView.setTextColor(Color.parseColor("#4a4a4a"));
            // The size is given in pixels, so 15 dp is first converted with `DensityUtils`.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.dpToPx(this, 15));
            contentView.setLineSpacing(0, 1.2f);
            contentView.setText("是否确定退出编辑?");
            dialog.setContentView(contentView);
            dialog.setTitleText(null);
            dialog.setNegativeButton("取消", new ExitDialogCancelListener(this, dialog));
            dialog.setPositiveButton("确定",new ExitDialogConfirmListener(this));
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] signedDateLocation = new int[2];
        int[] startDateLocation = new int[2];
        int[] endDateLocation = new int[2];
        signedDateItem.getLocationOnScreen( signedDateLocation);
        startDateItem.getLocationOnScreen( startDateLocation);
        endDateItem.getLocationOnScreen( endDateLocation);
        if (!(event.getRawY() >= signedDateLocation[1] && event.getRawY() <= signedDateLocation[1] + signedDateItem.getHeight()) &&
                !(event.getRawY() >= startDateLocation[1] && event.getRawY() <= startDateLocation[1] + startDateItem.getHeight()) &&
                !(event.getRawY() >= endDateLocation[1] && event.getRawY() <= endDateLocation[1] + endDateItem.getHeight())) {
            if (dateTimePicker.getVisibility() == View.VISIBLE) {
                int[] locate = new int[2];
                dateTimePicker.getLocationOnScreen(locate);
                if (event.getRawY() < locate[1]) {
                    hideDatePicker();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so none run after the activity
        // is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
