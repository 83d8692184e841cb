/*
 * Runs a single CRM contact screen that either creates a contact or shows and edits an existing
 * one, chosen by the contactId extra. Intent factories pack ids or a prefilled request (contact
 * model, company, customer details, photo path) into extras. onCreate binds the form views and
 * registers them in editableViews, then loads the contact and resolves the customer from the local
 * CustomerManager or by company-name search. Each network step builds an api object, creates a
 * PelvaraHttpResponseHandler with a handler class that receives this activity, and executes the
 * api through PelvaraRestClient. contactModel and customerModel are shared state that the form,
 * the handlers and onActivityResult all read and rewrite.
 */
package com.pelvara.oa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.crm.dialog.CustomerUpdateDialog;
import com.pelvara.oa.crm.view.CanVerifyView;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.crm.view.CrmCustomSelectWarnItemView;
import com.pelvara.oa.crm.view.EditableView;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.ContactDetailApi;
import com.pelvara.oa.net.CrmNet.CreateContactApi;
import com.pelvara.oa.net.CrmNet.CustomerDetailApi;
import com.pelvara.oa.net.CrmNet.CustomerRetentionApi;
import com.pelvara.oa.net.CrmNet.UpdateContactApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.crm.PhonesSet;
import com.pelvara.uicomp.DialogClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CrmContactActivity extends RootActivity {

    /**
     * True while the form accepts input; enterCreateMode sets it, onCreate clears it for an
     * existing contact, and setFieldsEditable, onActivityResult and onBackPressed read it.
     */
    boolean editing;

    ContactModel contactModel;
    CustomerModel customerModel;

    private TextView saveButton;

    CrmCustomEditText nameField;
    CrmCustomEditText titleField;
    CrmCustomEditText emailField;
    CrmCustomEditText descriptionField;
    CrmCustomEditText departmentField;
    CrmCustomEditText addressField;

    /**
     * Set from the customerId extra; when true, create mode locks the customer selector to the
     * preset customer.
     */
    private boolean hasCustomerId;

    /**
     * True only when the requestCompany extra is present, which of the factories here only
     * createIntentFromRequest puts.
     */
    boolean hasRequestCompany;
    /**
     * True when the request company matched at least one local customer, or when a customer was
     * picked under request code 4101; it decides whether clearing the selection falls back to the
     * warning item.
     */
    private boolean hasMatchedCustomer;

    boolean hasModified;

    String uploadedPhotoUrl;

    CrmCustomSelectItemView customerSelectItem;
    CrmCustomSelectWarnItemView customerWarnItem;

    /**
     * Holds views in the order onCreate adds them; verifyFields and setFieldsEditable walk this
     * list, and customerWarnItem is never added to it.
     */
    List<View> editableViews = new LinkedList<View>();

    String photoPath;
    ImageView photoView;

    PhonesSet phonesSet;

    /**
     * One listener instance serves the top bar buttons and both customer items, and it is given
     * this activity.
     */
    DialogClickListener clickListener = new ContactClickListener(this);

    /**
     * Runs SaveContactTask on a new plain thread rather than the UI thread, so Android view
     * updates from that task have to be posted back to the UI thread.
     */
    final void saveContactInBackground(ContactModel model) {
        new Thread(new SaveContactTask(this, model)).start();
    }

    // Swaps the customer selector for the warning item and offers to add the customer.
    final void showAddInchargeCustomer(CustomerModel model) {
        customerSelectItem.setVisibility(View.GONE);
        customerWarnItem.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_crm_add_incharge_customer).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_crm_add_incharge_customer).setOnClickListener(new AddInchargeCustomerListener(this, model));
    }

    // Updates the customer; the previous values are handed to the handler.
    final void updateCustomerInfo(String fax, String address, String url, String zipcode) {
        String oldFax = customerModel.getFax();
        String oldAddress = customerModel.getAddress();
        String oldUrl = customerModel.getUrl();
        String oldZipcode = customerModel.getZipcode();
        customerModel.setFax(fax);
        customerModel.setAddress(address);
        customerModel.setUrl(url);
        customerModel.setZipcode(zipcode);
        // The model is changed before the request goes out, so the values captured above are the
        // only remaining copy of what was there before.
        UpdateCustomerApi api = new UpdateCustomerApi(customerModel);
        showLoading();
        new PelvaraHttpResponseHandler(this, api,
                new UpdateCustomerHandler(this, oldFax, oldAddress, oldUrl, oldZipcode));
        PelvaraRestClient.execute(api);
    }

    final void showCustomerUpdateDialog(CustomerModel model) {
        CustomerUpdateDialog dialog = new CustomerUpdateDialog(this, customerModel, model);
        dialog.setListener(new CustomerUpdateListener(this));
        dialog.show();
    }

    /**
     * Returns false at the first CanVerifyView whose verify() fails; views that do not implement
     * CanVerifyView are skipped, and an empty list yields true.
     */
    final boolean verifyFields() {
        for (View view : editableViews) {
            if (view instanceof CanVerifyView && !((CanVerifyView) view).verify()) {
                return false;
            }
        }
        return true;
    }

    final void createContact() {
        // Copies the form into contactModel first; without this the create request would carry
        // stale or missing fields.
        isDialogShowing();
        // With no customer chosen the api receives null rather than an empty array.
        long[] customerIds = customerModel != null ? new long[]{customerModel.getId()} : null;
        showLoading();
        CreateContactApi api = new CreateContactApi(contactModel, customerIds);
        new PelvaraHttpResponseHandler(this, api, new CreateContactHandler(this));
        PelvaraRestClient.execute(api);
    }

    final void uploadPhoto() {
        // Formats the progress text as item 1 of 1, since only the single photo at photoPath is
        // uploaded.
        String message = String.format(getString(R.string.upload_progress_format), 1, 1);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        // The dialog is shown only while the activity is not finishing; the upload below starts
        // either way.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Back press can cancel the dialog but a touch outside cannot; the cancel listener is
        // given this activity.
        progressDialog.setOnCancelListener(new UploadCancelListener(this));
        UploadFileApi api = new UploadFileApi(photoPath);
        new PelvaraHttpResponseHandler(this, api, new UploadPhotoHandler(this, progressDialog));
        PelvaraRestClient.execute(api);
    }

    final void selectCustomer() {
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        intent.putExtra("title", "\u9009\u62e9\u5ba2\u6237");
        intent.putExtra("selectedCustomer", customerModel);
        // Request code 4100; onActivityResult accepts the answer only with result code 20 and a
        // selectedCustomer extra.
        startActivityForResult(intent, 4100);
    }

    final void runCustomerTask() {
        new Thread(new CustomerTask(this)).start();
    }

    final void showCustomerRetention() {
        View view = findViewById(R.id.rl_crm_existing_customer_retention);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new CustomerRetentionClickListener(this));
    }

    final void runContactTask() {
        new Thread(new ContactTask(this)).start();
    }

    /**
     * Passes -1 for both ids, which onCreate treats as create mode with no preset customer.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithContact(context, -1);
    }

    public static Intent createIntentWithContact(Context context, long id) {
        return createIntentWithIds(context, id, -1);
    }

    /**
     * A contactId of -1 opens create mode and any other value loads that contact; a customerId of
     * -1 leaves the customer unset.
     */
    public static Intent createIntentWithIds(Context context, long contactId, long customerId) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        intent.putExtra("contactId", contactId);
        intent.putExtra("customerId", customerId);
        return intent;
    }

    /**
     * Puts no contactId, so onCreate reads -1 and enters create mode, then prefills from
     * requestModel and matches requestCompany against local customers. The photo path goes under
     * the key jepgPath, the same key onCreate reads.
     */
    public static Intent createIntentFromRequest(Context context, ContactModel contactModel, String company, String fax, String url, String zipcode, String address, String jpegPath) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        intent.putExtra("requestModel", contactModel);
        intent.putExtra("requestCompany", company);
        intent.putExtra("fax", fax);
        intent.putExtra("url", url);
        intent.putExtra("zipcode", zipcode);
        intent.putExtra("address", address);
        intent.putExtra("jepgPath", jpegPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact);
        findViewById(R.id.topbar_left).setOnClickListener(clickListener);
        TextView titleView = findViewById(R.id.topbar_title_textview);
        saveButton = findViewById(R.id.topbar_right);
        saveButton.setOnClickListener(clickListener);

        nameField = findViewById(R.id.field_contact_name);
        nameField.setParamsField("name");
        // Each field gets its params field name and is registered in editableViews so that
        // verification and edit toggling reach it.
        editableViews.add(nameField);

        titleField = findViewById(R.id.field_contact_title);
        titleField.setParamsField("title");
        editableViews.add(titleField);

        emailField = findViewById(R.id.field_contact_email);
        emailField.setParamsField("email");
        editableViews.add(emailField);

        descriptionField = findViewById(R.id.field_contact_desc);
        descriptionField.setParamsField("description");
        editableViews.add(descriptionField);

        phonesSet = findViewById(R.id.phone_set);
        editableViews.add(phonesSet);

        customerSelectItem = findViewById(R.id.field_select_crm_main_customer);
        // The selector is registered for verification, but setFieldsEditable skips it because it
        // is neither a CrmCustomEditText nor a PhonesSet.
        editableViews.add(customerSelectItem);
        customerSelectItem.setOnClickListener(clickListener);

        customerWarnItem = findViewById(R.id.field_select_crm_main_customer_warn);
        customerWarnItem.setOnClickListener(clickListener);

        addressField = findViewById(R.id.field_contact_address);
        addressField.setParamsField("address");
        editableViews.add(addressField);

        departmentField = findViewById(R.id.field_contact_department);
        departmentField.setParamsField("department");
        editableViews.add(departmentField);

        photoPath = getIntent().getStringExtra("jepgPath");
        photoView = findViewById(R.id.iv_crm_contact_photo);
        // The photo preview is shown only when a path arrived under jepgPath; otherwise its
        // container keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(photoPath)) {
            findViewById(R.id.rlayout_crm_create_contact_photo).setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            photoView.setImageBitmap(bitmap);
        }

        Intent intent = getIntent();
        long contactId = intent.getLongExtra("contactId", -1);
        long customerId = intent.getLongExtra("customerId", -1);

        // Must be set before enterCreateMode below, which reads it to lock the selector.
        hasCustomerId = customerId != -1;

        hasRequestCompany = intent.hasExtra("requestCompany");

        customerWarnItem.setIconWarnEnabled(hasRequestCompany);

        // No contactId means create mode; otherwise the screen starts read-only as a detail view
        // and the contact is loaded next.
        if (contactId == -1) {
            enterCreateMode();
            titleView.setText("\u65b0\u5efa\u8054\u7cfb\u4eba");
        } else

        {
            editing = false;
            setFieldsEditable();
            titleView.setText("\u8054\u7cfb\u4eba\u8be6\u60c5");
        }

        if (
                contactId

                        != -1) {
            loadContact(contactId);
        }

        if (
                customerId

                        != -1) {
            CustomerManager customerManager = CustomerManager.getInstance();
            // The customer comes from the local CustomerManager; if that returns null the selector
            // stays empty.
            customerModel = customerManager.getCustomer(customerId);
            if (customerModel

                    != null) {
                customerSelectItem.setContent(customerModel.getName());
            }
        }


        if (getIntent().

                hasExtra("requestModel")

                ) {
            // Prefills the form through ShowContactTask on the UI thread; showContactOnUi ignores
            // a null request model.
            showContactOnUi((ContactModel) getIntent().getSerializableExtra("requestModel"));

            String extrasCompany = getIntent().getStringExtra("requestCompany");
            if (!TextUtils.isEmpty(extrasCompany)) {
                CustomerManager manager = CustomerManager.getInstance();
                // Searches with the trimmed company name and the current user's id. For example,
                // one match selects it and fetches its detail; three matches keep the first as a
                // provisional choice and show a panel with the count 3; no match shows the warning
                // item and checks retention.
                ArrayList<CustomerModel> customers = manager.searchCustomersByName(extrasCompany.trim(), Integer.valueOf(YXUser.currentUser(this).getId()));
                if (!customers.isEmpty()) {
                    hasMatchedCustomer = true;
                    if (customers.size() == 1) {
                        customerModel = customers.get(0);
                        customerSelectItem.setContent(customerModel.getName());
                        customerWarnItem.setContent(customerModel.getName());
                        fetchCustomerDetail();
                    } else {
                        // Keeps the first match as a provisional customer while both items are
                        // hidden and the multiple-customer panel, opened through
                        // ShowAllCustomersListener, takes their place.
                        customerModel = customers.get(0);

                        customerSelectItem.setVisibility(View.GONE);

                        customerWarnItem.setVisibility(View.GONE);

                        findViewById(R.id.include_layout_crm_multiple_customer).setVisibility(View.VISIBLE);
                        TextView multipleCustomers = findViewById(R.id.tv_crm_multiple_customer_number);
                        multipleCustomers.setText(getString(R.string.multiple_customers, customers.size()));
                        findViewById(R.id.rl_crm_view_multiple_customers).setOnClickListener(new ShowAllCustomersListener(this));
                    }
                } else {
                    hasMatchedCustomer = false;
                    customerWarnItem.setContent("\u9009\u62e9\u5df2\u6709\u5ba2\u6237");
                    customerWarnItem.showIconWarn();
                    customerWarnItem.setVisibility(View.VISIBLE);
                    customerSelectItem.setVisibility(View.GONE);
                    checkCustomerRetention();
                }
            }
        }
    }

    /**
     * Shows loading and sends the retention request; its response goes to
     * CustomerRetentionHandler, which receives this activity.
     */
    private void checkCustomerRetention() {
        showLoading();
        CustomerRetentionApi api = new CustomerRetentionApi();
        new PelvaraHttpResponseHandler(this, api, new CustomerRetentionHandler(this));
        PelvaraRestClient.execute(api);
    }

    private void fetchCustomerDetail() {
        showLoading();
        // Overwrites the chosen customer's fax, address, url and zipcode with the request extras
        // before the detail request; if an extra is absent, getStringExtra returns null and that
        // null is stored.
        customerModel.setFax(getIntent().getStringExtra("fax"));
        customerModel.setAddress(getIntent().getStringExtra("address"));
        customerModel.setUrl(getIntent().getStringExtra("url"));
        customerModel.setZipcode(getIntent().getStringExtra("zipcode"));

        CustomerDetailApi api = new CustomerDetailApi(String.valueOf(customerModel.getId()));
        new PelvaraHttpResponseHandler(this, api, new CustomerDetailHandler(this));
        PelvaraRestClient.execute(api);
    }

    /**
     * Starts a background LoadContactTask and also the ContactDetailApi server request for the
     * same id; each result reaches this activity through its own task or handler.
     */
    private void loadContact(long contactId) {
        loadContactInBackground(contactId);
        showLoading();
        ContactDetailApi api = new ContactDetailApi(String.valueOf(contactId));
        new PelvaraHttpResponseHandler(this, api, new ContactDetailHandler(this));
        PelvaraRestClient.execute(api);
    }


    final void loadContactInBackground(final long contactId) {
        new Thread(new LoadContactTask(this, contactId)).start();
    }


    // Copies the form fields into the contact model.
    final void isDialogShowing() {
        // A new contact gets id -1, the same marker the intents use for no contact.
        if (contactModel == null) {
            contactModel = new ContactModel();
            contactModel.setId(-1);
        }
        contactModel.setName(nameField.getContent());
        contactModel.setTitle(titleField.getContent());
        contactModel.setEmail(emailField.getContent());
        contactModel.setDescription(descriptionField.getContent());
        contactModel.setPhone(phonesSet.getCreatedPhones());
        contactModel.setDepartment(departmentField.getContent());
        contactModel.setAddress(addressField.getContent());
        if (customerModel != null) {
            // Collections.nCopies gives an immutable one-element list holding the chosen customer;
            // with none chosen, the customer list is set to null.
            contactModel.setCustomer(Collections.nCopies(1, customerModel));
        } else {
            contactModel.setCustomer(null);
        }
    }


    // Sends the edited contact to the server.
    final void ensureCoverLayout() {
        // Refreshes contactModel from the form before the update request is built.
        isDialogShowing();
        UpdateContactApi updateContactApi = new UpdateContactApi(contactModel);
        new PelvaraHttpResponseHandler(this, updateContactApi, new UpdateContactHandler(this));// 请求HTTP入口
        PelvaraRestClient.execute(updateContactApi);// 发送对象请求
    }

    private void showContactOnUi(final ContactModel model) {
        if (model == null) {
            return;
        }
        runOnUiThread(new ShowContactTask(this, model));
    }


    /**
     * editing must be true before setFieldsEditable runs, or the fields would stay locked.
     */
    final void enterCreateMode() {
        editing = true;
        setFieldsEditable();
        saveButton.setText("\u4fdd\u5b58");
        // A customer preset by id cannot be changed: the selector stops taking clicks, loses its
        // arrow and is marked required.
        if (hasCustomerId) {
            customerSelectItem.setClickable(false);
            customerSelectItem.hideArrow();
            customerSelectItem.setRequired(true);
        }
    }

    final void setFieldsEditable() {
        for (View view : editableViews) {
            // Only the text fields and the phone set switch; the customer selector keeps its own
            // clickable state.
            if (view instanceof CrmCustomEditText || view instanceof PhonesSet) {
                ((EditableView) view).setEditable(editing);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts a customer from request 4100 with result code 20 or request 4101 with RESULT_OK,
        // and only when the selectedCustomer extra is present.
        if ((requestCode == 4100 && resultCode == 20 || requestCode == 4101 && resultCode == RESULT_OK)
                && data.hasExtra("selectedCustomer")) {
            customerModel = (CustomerModel) data.getSerializableExtra("selectedCustomer");
            if (customerModel != null) {
                customerSelectItem.setContent(customerModel.getName());
                customerWarnItem.setContent(customerModel.getName());

                // On request screens a picked customer replaces the warning, multiple-customer and
                // retention panels and refreshes its detail with the request extras.
                if (hasRequestCompany) {
                    customerSelectItem.setVisibility(View.VISIBLE);
                    customerWarnItem.setVisibility(View.GONE);
                    findViewById(R.id.include_layout_crm_multiple_customer).setVisibility(View.GONE);
                    findViewById(R.id.rl_crm_existing_customer_retention).setVisibility(View.GONE);
                    fetchCustomerDetail();
                }
                // A pick under 4101 counts as a match, so a later clear no longer falls back to
                // the warning item.
                if (requestCode == 4101) {
                    hasMatchedCustomer = true;
                }
            } else {
                // A null selection clears the choice: with no match on a request screen it returns
                // to the warning item and rechecks retention; otherwise it blanks both items.
                customerSelectItem.setVisibility(View.VISIBLE);
                if (!hasMatchedCustomer && hasRequestCompany) {
                    customerWarnItem.setContent("\u9009\u62e9\u5df2\u6709\u5ba2\u6237");
                    customerWarnItem.showIconWarn();
                    customerSelectItem.setVisibility(View.GONE);
                    customerWarnItem.setVisibility(View.VISIBLE);
                    checkCustomerRetention();
                } else {
                    customerSelectItem.setContent("");
                    customerWarnItem.setContent("");
                    findViewById(R.id.rl_crm_existing_customer_retention).setVisibility(View.GONE);
                }

                findViewById(R.id.include_layout_crm_multiple_customer).setVisibility(View.GONE);
                findViewById(R.id.rl_crm_add_incharge_customer).setVisibility(View.GONE);
            }

            // Outside edit mode the new customer is pushed to the server right away through
            // ensureCoverLayout.
            if (!editing) {
                ensureCoverLayout();
            }
        } else if (resultCode == RESULT_OK && requestCode == 4121) {
            // Request 4121 returning RESULT_OK reloads the contact by its id and passes RESULT_OK
            // back to this screen's caller.
            loadContact(contactModel.getId());
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            // Ask before leaving edit mode.
            showTitleDialog("", "\u662f\u5426\u786e\u5b9a\u9000\u51fa\u7f16\u8f91\uff1f", "\u786e\u5b9a",
                    new DiscardConfirmListener(this), "\u53d6\u6d88", new DiscardCancelListener(this));
        } else {
            super.onBackPressed();
        }
    }
}
