/*
 * Shows one CRM customer as a form, and either creates a new customer or views and edits an
 * existing one. The "customerId" extra picks the mode, and -1 means new. onCreate puts seven text
 * fields and four dictionary selectors into fieldViews, which verifyFields and refreshEditable
 * both walk. Each selector keeps its value in its view tag as a DictItem. updateCustomerModel
 * copies the text contents and the tag ids into the shared customer field, which createCustomer
 * and saveCustomer then send. Each network call pairs an api with a PelvaraHttpResponseHandler and
 * a callback before PelvaraRestClient.execute, and the static helpers give the listener, callback
 * and runnable classes access to private members.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.crm.view.CanVerifyView;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.crm.view.EditableView;
import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CreateCustomerApi;
import com.pelvara.oa.net.CrmNet.CustomerDetailApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CrmCustomerActivity extends RootActivity {
    CrmCustomEditText name;
    CrmCustomEditText phone;
    CrmCustomEditText fax;
    CrmCustomEditText url;
    CrmCustomEditText address;
    CrmCustomEditText zipcode;
    CrmCustomEditText description;
    CrmCustomSelectItemView statusView;
    CrmCustomSelectItemView sourceView;
    CrmCustomSelectItemView categoryView;
    CrmCustomSelectItemView levelView;
    TextView footerView;
    boolean editing;
    TextView saveButton;
    CustomerModel customer;
    /**
     * Holds every input view in the order onCreate adds it. Validation and the editable switch
     * both iterate this list, so a field left out here is neither verified nor toggled.
     */
    List<View> fieldViews = new LinkedList();
    DialogClickListener clickListener = new CustomerClickListener(this);

    // Helpers used by the listener, callback and runnable classes of this screen.
    static ArrayList<DictItem> selectedItems(CrmCustomSelectItemView v) {
        // Wraps the selector's current value in a one-item list. getDictItem supplies a
        // placeholder when the tag holds no DictItem, so the list is never empty.
        ArrayList<DictItem> list = new ArrayList<>(1);
        list.add(getDictItem(v));
        return list;
    }

    static void loadCustomerFromCache(CrmCustomerActivity activity, long id) {
        // Reads only the local CustomerManager cache; if the id is not cached, nothing is shown.
        activity.loadCustomer(id);
    }

    static void saveCustomerInBackground(CrmCustomerActivity activity, CustomerModel model) {
        // The save work runs on a new thread rather than the UI thread.
        new Thread(new CustomerSaveRunnable(activity, model)).start();
    }

    static void applyDictItems(CrmCustomerActivity activity, CustomerModel model) {
        activity.bindDictItems(model);
    }

    static boolean verifyFields(CrmCustomerActivity activity) {
        // Stops at the first view that fails verify(). Views that are not CanVerifyView are
        // skipped, so an empty list or one with no verifiable views returns true.
        for (View view : activity.fieldViews) {
            if (view instanceof CanVerifyView && !((CanVerifyView) view).verify()) {
                return false;
            }
        }
        return true;
    }

    static void createCustomer(CrmCustomerActivity activity) {
        // Sends the current customer field as it stands, so updateCustomerModel has to run first
        // to fill it from the form.
        CreateCustomerApi api = new CreateCustomerApi(activity.customer);
        activity.showLoading();
        new PelvaraHttpResponseHandler(activity, api, new CreateCustomerCallback(activity));
        PelvaraRestClient.execute(api);
    }

    public static Intent newIntent(Context context) {
        // -1 is the id onCreate treats as a new customer.
        return newIntentWithId(context, -1L);
    }

    public static Intent newIntentWithId(Context context, long customerId) {
        Intent intent = new Intent(context, CrmCustomerActivity.class);
        intent.putExtra("customerId", customerId);
        return intent;
    }

    public static Intent newIntentWithModel(Context context, CustomerModel model) {
        // Carries no "customerId", so onCreate takes the new-customer branch and pre-fills the
        // form from this model. The "needReturn" extra is not read in this class.
        Intent intent = new Intent(context, CrmCustomerActivity.class);
        intent.putExtra("customerModel", model);
        intent.putExtra("needReturn", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crm_customer);
        this.findViewById(R.id.back_button).setOnClickListener(this.clickListener);
        this.saveButton = this.findViewById(R.id.title_right_title);
        this.saveButton.setOnClickListener(this.clickListener);
        this.name = this.findViewById(R.id.customer_name);
        // The params field name tags which customer property this text field stands for.
        this.name.setParamsField("name");
        this.fieldViews.add(this.name);
        this.phone = this.findViewById(R.id.customer_phone);
        this.phone.setParamsField("phone");
        this.fieldViews.add(this.phone);
        this.fax = this.findViewById(R.id.customer_fax);
        this.fax.setParamsField("fax");
        this.fieldViews.add(this.fax);
        this.url = this.findViewById(R.id.customer_url);
        this.url.setParamsField("url");
        this.fieldViews.add(this.url);
        this.address = this.findViewById(R.id.customer_address);
        this.address.setParamsField("address");
        this.fieldViews.add(this.address);
        this.zipcode = this.findViewById(R.id.customer_zipcode);
        this.zipcode.setParamsField("zipcode");
        this.fieldViews.add(this.zipcode);
        this.description = this.findViewById(R.id.customer_description);
        this.description.setParamsField("description");
        this.fieldViews.add(this.description);
        this.statusView = this.findViewById(R.id.customer_status);
        this.fieldViews.add(this.statusView);
        this.statusView.setOnClickListener(this.clickListener);
        this.sourceView = this.findViewById(R.id.customer_source);
        this.fieldViews.add(this.sourceView);
        this.sourceView.setOnClickListener(this.clickListener);
        this.categoryView = this.findViewById(R.id.customer_category);
        this.fieldViews.add(this.categoryView);
        this.categoryView.setOnClickListener(this.clickListener);
        this.levelView = this.findViewById(R.id.customer_level);
        this.fieldViews.add(this.levelView);
        this.levelView.setOnClickListener(this.clickListener);
        // Binding an empty model first gives every selector a tag before any data arrives, so
        // getDictItem and updateCustomerModel always find a value. The status falls back to the
        // configured default.
        CustomerModel model = new CustomerModel();
        this.bindDictItems(model);
        this.footerView = this.findViewById(R.id.crm_customer_delete);
        IconCompoundText titleView = this.findViewById(R.id.icon_title_title);
        long customerId = this.getIntent().getLongExtra("customerId", -1L);
        // New customer: the form opens in edit mode with the save button shown and the footer view
        // hidden.
        if(customerId == -1L) {
            this.enterEditMode();
            titleView.setText("新建客户");
            this.footerView.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.VISIBLE);
            if(this.getIntent().hasExtra("customerModel")) {
                model = (CustomerModel)this.getIntent().getSerializableExtra("customerModel");
                // A customer passed in by model is reassigned to the signed-in user as owner
                // before it is shown.
                model.setOwner(Integer.valueOf(YXUser.currentUser(this).getId()));
                this.showCustomer(model);
            }
        } else {
            // Existing customer: the form starts read-only. Cached data is shown at once, and
            // loadDetail then requests fresh data from the server.
            this.editing = false;
            this.saveButton.setVisibility(View.GONE);
            this.refreshEditable();
            titleView.setText("客户信息");
            this.footerView.setVisibility(View.VISIBLE);
            this.loadCustomer(customerId);
            this.loadDetail(customerId);
        }

    }

    private void loadDetail(long id) {
        this.showLoading();
        // The detail api takes the id as a string, so 42 is sent as "42".
        CustomerDetailApi api = new CustomerDetailApi(String.valueOf(id));
        new PelvaraHttpResponseHandler(this, api, new CustomerDetailCallback(this));
        PelvaraRestClient.execute(api);
    }

    private void loadCustomer(long id) {
        CustomerModel customer = CustomerManager.getInstance().getCustomer(id);
        if(customer != null) {
            this.showCustomer(customer);
        }

    }

    private void showCustomer(CustomerModel customer) {
        if(customer != null) {
            // Posting through runOnUiThread lets callers on background threads show a customer. A
            // null customer is ignored.
            this.runOnUiThread(new CustomerShowRunnable(this, customer));
        }

    }

    private void bindDictItems(CustomerModel customer) {
        CustomerStatusManager manager = CustomerStatusManager.getInstance();
        // A status of 0 counts as unset. For example, status 0 with a configured default of 3
        // looks up getStatusItem(3), while status 2 looks up item 2.
        int defaultStatus = ConfigStore.getInstance().getInt("customer_status_default");
        setDictItem(this.statusView, manager.getStatusItem(customer.getStatus() != 0?customer.getStatus():defaultStatus));
        setDictItem(this.sourceView, manager.getSourceItem(customer.getSource()));
        setDictItem(this.categoryView, manager.getCategoryItem(customer.getCategory()));
        setDictItem(this.levelView, manager.getLevelItem(customer.getLevel()));
    }

    private static void setDictItem(CrmCustomSelectItemView v, DictItem item) {
        // An id of -1 or the name "无" blanks the visible text. The tag still keeps a DictItem with
        // the same id, so updateCustomerModel reads it. For example, an item with id 5 and name
        // "无" shows "" and keeps id 5 in the tag.
        if(item.getId() != -1 && !TextUtils.equals(item.getName(), "无")) {
            v.setContent(item.getName());
            v.setTag(item);
        } else {
            v.setContent("");
            v.setTag(new DictItem("", item.getId()));
        }
    }

    /**
     * Edit mode only turns editing on; nothing in this class sets editing back to false after
     * onCreate.
     */
    final void enterEditMode() {
        this.editing = true;
        this.refreshEditable();
        this.saveButton.setText("保存");
    }

    final void refreshEditable() {
        for (View view : this.fieldViews) {
            // Text fields follow the editing flag in both directions.
            if(view instanceof CrmCustomEditText) {
                ((EditableView)view).setEditable(this.editing);
            }

            // Selectors are only ever switched to editable here, never back to read-only.
            if(this.editing && view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView)view).setEditable(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Each request code feeds
        // exactly one selector, and a result without a "selected" extra is dropped.
        if(resultCode == RESULT_OK) {
            if(requestCode == 4103 && data.hasExtra("selected")) {
                this.applySelection(this.statusView, data);
            } else if(requestCode == 4104 && data.hasExtra("selected")) {
                this.applySelection(this.sourceView, data);
            } else if(requestCode == 4105 && data.hasExtra("selected")) {
                this.applySelection(this.categoryView, data);
            } else if(requestCode == 4106 && data.hasExtra("selected")) {
                this.applySelection(this.levelView, data);
            } else if(requestCode == 4121) {
                // Refreshes both the server copy through loadDetail and the background reload
                // through refreshDetail, using the current customer's id.
                this.loadDetail(this.customer.getId());
                this.refreshDetail();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    final void refreshDetail() {
        (new Thread(new CustomerReloadRunnable(this))).start();
    }

    private void applySelection(CrmCustomSelectItemView v, Intent data) {
        ArrayList items = data.getParcelableArrayListExtra("selected");
        // An empty selection list changes nothing. Otherwise only the first item counts.
        if(!items.isEmpty()) {
            DictItem selectedItem = (DictItem)items.get(0);
            // Renaming "无" to "" before setDictItem means the name check there no longer matches.
            // The view shows "" but keeps this very item as its tag, unless the id is -1.
            if(TextUtils.equals(selectedItem.getName(), "无")) {
                selectedItem.setName("");
            }

            setDictItem(v, selectedItem);
            // Outside edit mode a changed selection is saved right away.
            if(!this.editing) {
                // The form must be copied into the model before saveCustomer reads it.
                this.updateCustomerModel();
                this.saveCustomer();
            }
        }

    }

    final void updateCustomerModel() {
        // Creates the model lazily with id -1 when no customer has been loaded yet.
        if(this.customer == null) {
            this.customer = new CustomerModel();
            this.customer.setId(-1L);
        }

        this.customer.setName(this.name.getContent());
        this.customer.setAddress(this.address.getContent());
        this.customer.setPhone(this.phone.getContent());
        this.customer.setFax(this.fax.getContent());
        this.customer.setUrl(this.url.getContent());
        this.customer.setZipcode(this.zipcode.getContent());
        this.customer.setDescription(this.description.getContent());
        // The dictionary fields store only the id from each selector's tag, not its name.
        this.customer.setSource(getDictItem(this.sourceView).getId());
        this.customer.setStatus(getDictItem(this.statusView).getId());
        this.customer.setCategory(getDictItem(this.categoryView).getId());
        this.customer.setLevel(getDictItem(this.levelView).getId());
    }

    private static DictItem getDictItem(CrmCustomSelectItemView v) {
        // Falls back to a new item with an empty name and id 1 when the tag is missing or is not a
        // DictItem.
        return (DictItem)(v.getTag() instanceof DictItem?(DictItem)v.getTag():new DictItem("", 1));
    }

    final void saveCustomer() {
        // The update api is sent whatever the id is, including -1 from a lazily created model.
        // Choosing between create and update is left to the callers.
        UpdateCustomerApi api = new UpdateCustomerApi(this.customer);
        this.showLoading();
        new PelvaraHttpResponseHandler(this, api, new UpdateCustomerCallback(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    public void onBackPressed() {
        // While editing, back asks for confirmation instead of leaving. The two listener classes
        // decide what confirm and cancel do.
        if(this.editing) {
            this.showTitleDialog("", "是否确定退出编辑？", "确定", new ExitEditConfirmListener(this), "取消", new ExitEditCancelListener(this));
        } else {
            super.onBackPressed();
        }

    }
}
