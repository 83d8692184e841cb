/*
 * Shows one customer's form in two modes chosen by the launch intent. A positive customer_id loads
 * the views (unless they are passed in), then loads the customer's detail for the first view,
 * together with the edit permission, the field rules and the custom fields. Otherwise the form is
 * filled from the passed customer and pre-model, and the custom fields follow the selected view.
 * Built-in fields use fixed views, while custom fields are delegated to CustomFieldForm.
 * Dictionary and view choices open CrmDictsActivity and come back as OnSelectDictEvent on the
 * EventBus, routed by request code; the toolbar action switches read-only into editing and then
 * saves through CustomerApiController.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.ViewModel;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a customer in one of the user's views, or shows an existing one (read-only until
 * "编辑", which needs CUSTOMER_EDIT). The view decides the custom fields and field rules.
 */
public class CrmCustomerActivity extends RootActivity {
    /**
     * Request codes for the built-in pickers. They travel inside OnSelectDictEvent rather than
     * through onActivityResult, and all stay below CustomFieldForm.REQUEST_BASE (0x2000), so
     * onEvent can tell them apart from custom-field answers.
     */
    private static final int REQUEST_VIEW = 0x1001;
    private static final int REQUEST_STATUS = 0x1002;
    private static final int REQUEST_SOURCE = 0x1003;
    private static final int REQUEST_CATEGORY = 0x1004;
    private static final int REQUEST_LEVEL = 0x1005;

    private CrmCustomEditText nameView, phoneView, faxView, urlView, addressView, zipcodeView, qqView, weChatView, descView;
    private CrmCustomSelectItemView viewItem, statusView, sourceView, categoryView, levelView;
    private CustomFieldForm customFieldForm;

    /**
     * Replaced whole by the server model in loadCustomer. Dictionary picks write status, source,
     * category and level into it at once, while the text fields are copied in only by save.
     */
    private CustomerModel customer;
    /**
     * Views the customer can be created or shown under; the view picker is visible only when there
     * is more than one.
     */
    private final List<ViewModel> views = new ArrayList<>();
    /**
     * Null means no view, and requests then use ViewModel.ID_ALL_VIEW.
     */
    private ViewModel selectedView;
    /**
     * Set only for new customers; used to refresh a view's required flags when another view is
     * picked.
     */
    private CustomerPreModel preModel;
    /**
     * createNew chooses create over update and lets the selected view decide the custom fields.
     * editing gates the pickers and editors. canEdit decides whether the toolbar action exists at
     * all; for an existing customer it stays false until the detail load reports CUSTOMER_EDIT.
     */
    private boolean createNew;
    private boolean editing;
    private boolean canEdit;

    /**
     * An existing customer; its views are loaded first.
     */
    public static Intent getIntent(Context context, long customerId) {
        return getIntent(context, customerId, null);
    }

    /**
     * An existing customer shown in the given views.
     */
    public static Intent getIntent(Context context, long customerId, List<ViewModel> views) {
        Intent intent = new Intent(context, CrmCustomerActivity.class);
        intent.putExtra("customer_id", customerId);
        if (views != null) {
            // Wrapped in an ArrayList so the list goes through the Serializable overload of
            // putExtra.
            intent.putExtra("views", new ArrayList<>(views));
        }
        return intent;
    }

    /**
     * A new, empty customer.
     */
    public static Intent getIntent(Context context, CustomerPreModel preModel) {
        return getIntent(context, null, preModel, true, true);
    }

    /**
     * customer prefills the form (null for none); createNew saves it as a new customer.
     */
    public static Intent getIntent(Context context, CustomerModel customer, CustomerPreModel preModel, boolean editing, boolean createNew) {
        Intent intent = new Intent(context, CrmCustomerActivity.class);
        // A null customer is allowed, and onCreate then starts from an empty CustomerModel. No
        // customer_id is put, so the activity always takes the new-customer branch.
        intent.putExtra("customer", customer);
        intent.putExtra("pre_model", preModel);
        intent.putExtra("editing", editing);
        intent.putExtra("create_new", createNew);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer);
        initToolbar();
        nameView = findViewById(R.id.et_name);
        phoneView = findViewById(R.id.et_phone);
        faxView = findViewById(R.id.et_fax);
        urlView = findViewById(R.id.et_url);
        addressView = findViewById(R.id.et_address);
        zipcodeView = findViewById(R.id.et_zipcode);
        qqView = findViewById(R.id.et_qq);
        weChatView = findViewById(R.id.et_wechat);
        descView = findViewById(R.id.et_desc);
        viewItem = findViewById(R.id.item_view);
        statusView = findViewById(R.id.item_status);
        sourceView = findViewById(R.id.item_source);
        categoryView = findViewById(R.id.item_category);
        levelView = findViewById(R.id.item_level);
        // Custom fields are drawn into this container; the form keeps its own field and view
        // lists.
        customFieldForm = new CustomFieldForm(this, (LinearLayout) findViewById(R.id.my_define_view_parent));
        for (CrmCustomSelectItemView view : new CrmCustomSelectItemView[]{viewItem, statusView, sourceView, categoryView, levelView}) {
            view.setOnClickListener(clickListener);
        }
        // Registered before any picker can open, so onEvent receives the answers; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // A missing extra reads 0, so only the customer-id factories reach the detail branch.
        long customerId = intent.getLongExtra("customer_id", 0L);
        if (customerId > 0) {
            setTitle("客户详情");
            customer = new CustomerModel();
            customer.setId(customerId);
            // Passed views skip the view request: the first one is selected and the detail is
            // loaded for it. editing, createNew and canEdit stay false, so the form starts
            // read-only with no toolbar action.
            List<ViewModel> givenViews = (List<ViewModel>) intent.getSerializableExtra("views");
            if (givenViews != null) {
                views.addAll(givenViews);
                selectView(views.isEmpty() ? null : views.get(0));
                loadCustomer();
            } else {
                loadViews();
            }
        } else {
            setTitle("新建客户");
            // Both flags default to true when absent.
            createNew = intent.getBooleanExtra("create_new", true);
            editing = intent.getBooleanExtra("editing", true);
            canEdit = true;
            customer = (CustomerModel) intent.getSerializableExtra("customer");
            if (customer == null) {
                customer = new CustomerModel();
            }
            preModel = (CustomerPreModel) intent.getSerializableExtra("pre_model");
            if (preModel != null && preModel.viewList != null) {
                views.addAll(preModel.viewList);
            }
            // Fills the passed customer before a view is selected, so prefilled values show
            // whichever view then decides the custom fields.
            fillBuiltInFields();
            // With createNew, the first view's custom fields and rules are applied here; with no
            // views, the customer's own custom fields are shown.
            selectView(views.isEmpty() ? null : views.get(0));
        }
    }

    private final View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Read-only mode ignores every tap, including taps on the view picker.
            if (!editing) {
                return;
            }
            if (v == viewItem) {
                // Each view becomes a DictItem keyed by viewId. The answer comes back with
                // REQUEST_VIEW and is matched against views by that id.
                ArrayList<DictItem> all = new ArrayList<>();
                for (ViewModel view : views) {
                    all.add(new DictItem(view.viewName, view.viewId));
                }
                ArrayList<DictItem> selected = new ArrayList<>();
                if (selectedView != null) {
                    selected.add(new DictItem(selectedView.viewName, selectedView.viewId));
                }
                startActivity(CrmDictsActivity.getIntent(CrmCustomerActivity.this, selected, all, true, "客户视图", true, REQUEST_VIEW));
            } else if (v == statusView) {
                pickDict(CustomerDictsManager.getInstance().getStatusItems(), customer.getStatus(), "客户状态", REQUEST_STATUS);
            } else if (v == sourceView) {
                pickDict(CustomerDictsManager.getInstance().getSourceItems(), customer.getSource(), "客户来源", REQUEST_SOURCE);
            } else if (v == categoryView) {
                pickDict(CustomerDictsManager.getInstance().getCategoryItems(), customer.getCategory(), "客户分类", REQUEST_CATEGORY);
            } else if (v == levelView) {
                pickDict(CustomerDictsManager.getInstance().getLevelItems(), customer.getLevel(), "客户级别", REQUEST_LEVEL);
            }
        }
    };

    /**
     * Pre-selects the items whose id equals the customer's current value, so a value of 0 or an id
     * not in the list pre-selects nothing. The answer arrives in onEvent with requestCode.
     */
    private void pickDict(List<DictItem> items, int selectedId, String title, int requestCode) {
        ArrayList<DictItem> selected = new ArrayList<>();
        for (DictItem item : items) {
            if (item.getId() == selectedId) {
                selected.add(item);
            }
        }
        startActivity(CrmDictsActivity.getIntent(this, selected, new ArrayList<>(items), true, title, false, requestCode));
    }

    /**
     * Fetches the user's customer views, selects the first and then loads the detail; on error it
     * shows a toast and closes the page.
     */
    private void loadViews() {
        showLoading();
        CustomerApiController.getMyCustomerViews(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmCustomerActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // objects[0] is the view list. An empty list leaves no view selected, and the
                // detail is then requested with ID_ALL_VIEW.
                views.addAll((List<ViewModel>) objects[0]);
                selectView(views.isEmpty() ? null : views.get(0));
                loadCustomer();
            }
        });
    }

    private void loadCustomer() {
        showLoading();
        int viewId = selectedView == null ? ViewModel.ID_ALL_VIEW : selectedView.viewId;
        CustomerApiController.getCustomerDetailWithView(this, customer.getId(), viewId, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmCustomerActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // objects[0] is the customer or null, [1] the permission names, [2] the built-in
                // field rules and [3] an optional message. A null customer closes the page,
                // showing that message or, when it is empty, a default one.
                CustomerModel model = (CustomerModel) objects[0];
                if (model == null) {
                    Toast.makeText(CrmCustomerActivity.this, TextUtils.isEmpty((String) objects[3]) ? "没有查看该客户的权限" : (String) objects[3], Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                customer = model;
                // canEdit only adds the toolbar action; editing keeps its value, so the detail
                // still opens read-only.
                canEdit = ((List<String>) objects[1]).contains("CUSTOMER_EDIT");
                // Built-ins are filled, custom fields rebuilt and rules applied; applyEditable
                // then sets the read-only state and rebuilds the menu now that canEdit is known.
                fillBuiltInFields();
                customFieldForm.setFields(model.getCrmCustomFieldModels(), editing);
                applyFieldRules((List<FieldRule>) objects[2]);
                applyEditable();
            }
        });
    }

    /**
     * Records the choice and shows the view picker only when there is more than one view. A null
     * view shows the customer's own custom fields. With a view and createNew, the view's custom
     * field list and rules replace the form and are always editable. For an existing customer only
     * the label changes, because its fields come from loadCustomer.
     */
    private void selectView(ViewModel view) {
        selectedView = view;
        viewItem.setVisibility(views.size() > 1 ? View.VISIBLE : View.GONE);
        if (view == null) {
            customFieldForm.setFields(customer.getCrmCustomFieldModels(), editing);
            applyEditable();
            return;
        }
        viewItem.setContent(view.viewName);
        if (createNew) {
            List<CrmCustomFieldModel> fields = view.customFieldList;
            customFieldForm.setFields(fields, true);
            applyFieldRules(view.fieldRule);
            applyEditable();
        }
    }

    /**
     * Copies the model into the fixed views. For the four dictionary fields, an id of 0 means none
     * and shows an empty label; any other id is looked up for its name in CustomerDictsManager,
     * status through getStatusOrUnknown.
     */
    private void fillBuiltInFields() {
        nameView.setText(customer.getName());
        phoneView.setText(customer.getPhone());
        faxView.setText(customer.getFax());
        urlView.setText(customer.getUrl());
        addressView.setText(customer.getAddress());
        zipcodeView.setText(customer.getZipcode());
        qqView.setText(customer.getQq());
        weChatView.setText(customer.getWeChat());
        descView.setText(customer.getDescription());
        CustomerDictsManager dicts = CustomerDictsManager.getInstance();
        statusView.setContent(customer.getStatus() == 0 ? "" : dicts.getStatusOrUnknown(customer.getStatus()).getName());
        sourceView.setContent(customer.getSource() == 0 ? "" : dicts.getSource(customer.getSource()).getName());
        categoryView.setContent(customer.getCategory() == 0 ? "" : dicts.getCategory(customer.getCategory()).getName());
        levelView.setContent(customer.getLevel() == 0 ? "" : dicts.getLevel(customer.getLevel()).getName());
    }

    /**
     * The order must match BUILT_IN_FIELDS index for index: applyFieldRules pairs them by
     * position, and applyEditable and save walk this same array.
     */
    private View[] builtInViews() {
        return new View[]{nameView, phoneView, faxView, urlView, addressView, zipcodeView, qqView, weChatView, descView,
                statusView, sourceView, categoryView, levelView};
    }

    /**
     * Server field keys of the built-in views, in builtInViews order. For example, a rule for
     * "fax" matches index 2 and so faxView.
     */
    private static final String[] BUILT_IN_FIELDS = {"name", "phone", "fax", "url", "address", "zipcode", "qq", "weChat",
            "description", "status", "source", "category", "level"};

    /**
     * Hides the built-in fields a rule hides, marks the required ones and takes their names.
     */
    private void applyFieldRules(List<FieldRule> rules) {
        // A null list leaves visibility, required marks and titles as they are.
        if (rules == null) {
            return;
        }
        View[] fieldViews = builtInViews();
        // Each rule is checked against all thirteen keys, and a key not in BUILT_IN_FIELDS changes
        // nothing. Fields without a rule keep their current state, so marks set by an earlier
        // view's rules stay in place.
        for (FieldRule rule : rules) {
            for (int i = 0; i < BUILT_IN_FIELDS.length; i++) {
                if (!BUILT_IN_FIELDS[i].equals(rule.field)) {
                    continue;
                }
                View view = fieldViews[i];
                // Only the value 1 counts for hidden and required; hidden 0 or 2, for example,
                // both show the view.
                view.setVisibility(rule.hidden == 1 ? View.GONE : View.VISIBLE);
                if (view instanceof CrmCustomEditText) {
                    ((CrmCustomEditText) view).setRequired(rule.required == 1);
                    // An empty fieldName keeps the current title.
                    if (!TextUtils.isEmpty(rule.fieldName)) {
                        ((CrmCustomEditText) view).setTitle(rule.fieldName);
                    }
                } else {
                    ((CrmCustomSelectItemView) view).setRequired(rule.required == 1);
                    if (!TextUtils.isEmpty(rule.fieldName)) {
                        ((CrmCustomSelectItemView) view).setTitle(rule.fieldName);
                    }
                }
            }
        }
    }

    /**
     * Sets every built-in view to the editing flag. The view picker is editable only while
     * creating, so an existing customer's view cannot be changed here. invalidateOptionsMenu
     * rebuilds the toolbar action, so its title follows editing and it appears once canEdit
     * becomes true.
     */
    private void applyEditable() {
        for (View view : builtInViews()) {
            if (view instanceof CrmCustomEditText) {
                ((CrmCustomEditText) view).setEditable(editing);
            } else {
                ((CrmCustomSelectItemView) view).setEditable(editing);
            }
        }
        viewItem.setEditable(editing && createNew);
        invalidateOptionsMenu();
    }

    private void save() {
        for (View view : builtInViews()) {
            // Hidden fields are skipped, so a rule that hides a field also drops its check.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Stops at the first built-in that fails verify, before any value is copied or any
            // custom field is checked.
            boolean valid = view instanceof CrmCustomEditText ? ((CrmCustomEditText) view).verify()
                    : ((CrmCustomSelectItemView) view).verify();
            if (!valid) {
                return;
            }
        }
        // collect reads the custom values back and shows a toast for the first empty required
        // field; false aborts the save.
        if (!customFieldForm.collect()) {
            return;
        }
        // Only the text fields are copied here; status, source, category and level were written
        // into customer when they were picked.
        customer.setName(nameView.getContent());
        customer.setPhone(phoneView.getContent());
        customer.setFax(faxView.getContent());
        customer.setUrl(urlView.getContent());
        customer.setAddress(addressView.getContent());
        customer.setZipcode(zipcodeView.getContent());
        customer.setQq(qqView.getContent());
        customer.setWeChat(weChatView.getContent());
        customer.setDescription(descView.getContent());
        // A separate list, so the form's own list, which setFields clears and refills, is not the
        // one handed to customer.
        customer.setCrmCustomFieldModels(new ArrayList<>(customFieldForm.getFields()));
        int viewId = selectedView == null ? ViewModel.ID_ALL_VIEW : selectedView.viewId;
        showLoading();
        CustomerApiController.CustomerApiCallback callback = new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmCustomerActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                OnMyCustomerChangedEvent changedEvent = new OnMyCustomerChangedEvent();
                if (createNew) {
                    // For a create, objects[0] is the new id as a Long, and OnCreateEvent carries
                    // the customer with that id. Only an update puts the customer into the changed
                    // event; a create posts that event empty.
                    customer.setId((Long) objects[0]);
                    EventBus.getDefault().post(new OnCreateEvent<>(1, customer));
                } else {
                    changedEvent.customerModel = customer;
                }
                EventBus.getDefault().post(changedEvent);
                // The saved customer is returned as the result only when the launching intent
                // carries create_need_result true.
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    setResult(RESULT_OK, new Intent().putExtra("customer", (Serializable) customer));
                }
                finish();
            }
        };
        if (createNew) {
            // New customers are created with two empty contact lists.
            CustomerApiController.createCustomer(this, customer, new ArrayList<ContactModel>(), new ArrayList<ContactModel>(), viewId, callback);
        } else {
            CustomerApiController.updateCustomer(this, customer, viewId, callback);
        }
    }

    /**
     * Receives every picker answer from the EventBus. Codes at or above
     * CustomFieldForm.REQUEST_BASE belong to custom fields; the rest are this class's REQUEST_
     * codes.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode >= CustomFieldForm.REQUEST_BASE) {
            customFieldForm.onDictSelected(event);
            return;
        }
        // An empty selection clears the field to id 0 and an empty label, the same 0 that
        // fillBuiltInFields treats as none.
        DictItem item = event.selectedItems.isEmpty() ? null : event.selectedItems.get(0);
        int id = item == null ? 0 : item.getId();
        String name = item == null ? "" : item.getName();
        switch (event.requestCode) {
            case REQUEST_VIEW:
                for (ViewModel view : views) {
                    // When no view has the picked id, the current view stays selected.
                    if (view.viewId == id) {
                        if (preModel != null) {
                            // With a pre-model, the picked view's required flags are refreshed
                            // from it before its fields and rules are applied.
                            ViewModel.refreshViewModelRequired(preModel, view);
                        }
                        selectView(view);
                    }
                }
                break;
            case REQUEST_STATUS:
                customer.setStatus(id);
                statusView.setContent(name);
                break;
            case REQUEST_SOURCE:
                customer.setSource(id);
                sourceView.setContent(name);
                break;
            case REQUEST_CATEGORY:
                customer.setCategory(id);
                categoryView.setContent(name);
                break;
            case REQUEST_LEVEL:
                customer.setLevel(id);
                levelView.setContent(name);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No action at all without edit permission; the title is 保存 while editing and 编辑
        // otherwise.
        if (canEdit) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle(editing ? "保存" : "编辑");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // The first tap switches to editing and the next one saves.
            if (editing) {
                save();
            } else {
                editing = true;
                customFieldForm.setFields(customFieldForm.getFields(), true);
                applyEditable();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
