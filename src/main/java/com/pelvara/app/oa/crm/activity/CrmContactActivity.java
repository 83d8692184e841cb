/*
 * Drives one contact screen through three entry paths chosen in onCreate from the intent extras. A
 * positive contact id loads the detail; otherwise the form comes either from the field strings in
 * the extras or from a prerequisite request. Each path ends by showing the custom fields, applying
 * field rules to the seven built-in text fields, and calling applyEditable, which refreshes the
 * options menu. The editing and canEdit flags are the shared state: canEdit decides whether the
 * menu item appears at all, and editing decides whether that item saves or switches the form into
 * edit mode. Saving validates the form, copies the views into the contact model, calls create or
 * update, and announces the change over EventBus before finishing.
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

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One CRM contact: created from the form prerequisites (custom fields and field rules), or loaded
 * by id, shown read-only and edited after "编辑" when CONTACT_EDIT is granted. The deep link
 * wbg://crm/contact/create fetches the prerequisites itself.
 */
public class CrmContactActivity extends RootActivity {
    /**
     * Extra keys shared by the getIntent builders and onCreate. EXTRA_FIELDS and EXTRA_RULES carry
     * raw strings that CrmCustomFieldController parses later.
     */
    private static final String EXTRA_CONTACT_ID = "contact_id";
    private static final String EXTRA_CUSTOMER_ID = "customer_id";
    private static final String EXTRA_EDITING = "editing";
    private static final String EXTRA_SHOW_CUSTOMER = "show_customer";
    private static final String EXTRA_NEED_RESULT = "create_need_result";
    private static final String EXTRA_FIELDS = "custom_field_view";
    private static final String EXTRA_RULES = "field_rule";

    private CrmCustomEditText nameView, phoneView, titleView, departmentView, emailView, addressView, descView;
    private CrmCustomSelectItemView customerView;
    private CustomFieldForm customFieldForm;
    /**
     * Starts as an empty model so the create path can store the customer id before anything loads.
     * A successful loadContact replaces it with the model from the server.
     */
    private ContactModel contact = new ContactModel();
    /**
     * A positive id selects the detail path in onCreate and the update call in save. The default
     * of -1, or any value not above zero, selects create.
     */
    private long contactId;
    /**
     * editing is whether the fields accept input now, and canEdit is whether the menu item appears
     * at all. A loaded contact can have canEdit true while editing is still false until the item
     * is tapped.
     */
    private boolean editing;
    private boolean canEdit;

    /**
     * A new contact for no customer.
     */
    public static Intent getIntent(Context context, String customFieldView, String fieldRule) {
        // Passes contactId -1, customerId 0 and editing true, so onCreate takes the create path
        // and uses the field strings given here instead of fetching them.
        return getIntent(context, -1L, 0L, true, false, false, customFieldView, fieldRule);
    }

    /**
     * An existing contact, shown read-only.
     */
    public static Intent getIntent(Context context, long contactId) {
        // Opens with editing false and the customer row visible. No field strings are passed
        // because loadContact receives the fields and rules together with the contact.
        return getIntent(context, contactId, 0L, false, true, false, null, null);
    }

    /**
     * contactId -1 creates a contact for customerId; showCustomer shows the customer row; needResult
     * answers the caller with RESULT_OK after saving.
     */
    public static Intent getIntent(Context context, long contactId, long customerId, boolean editing, boolean showCustomer,
                                   boolean needResult, String customFieldView, String fieldRule) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_CUSTOMER_ID, customerId);
        intent.putExtra(EXTRA_EDITING, editing);
        intent.putExtra(EXTRA_SHOW_CUSTOMER, showCustomer);
        intent.putExtra(EXTRA_NEED_RESULT, needResult);
        intent.putExtra(EXTRA_FIELDS, customFieldView);
        intent.putExtra(EXTRA_RULES, fieldRule);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact);
        initToolbar();
        nameView = findViewById(R.id.et_name);
        phoneView = findViewById(R.id.et_phone);
        titleView = findViewById(R.id.et_title);
        departmentView = findViewById(R.id.et_department);
        emailView = findViewById(R.id.et_email);
        addressView = findViewById(R.id.et_address);
        descView = findViewById(R.id.et_desc);
        customerView = findViewById(R.id.item_customer);
        // The form must exist before showForm or either load callback runs, since all of them call
        // setFields on it.
        customFieldForm = new CustomFieldForm(this, (LinearLayout) findViewById(R.id.my_define_view_parent));
        // Registered before any loading starts so that dict selections for custom fields reach
        // onEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        contactId = intent.getLongExtra(EXTRA_CONTACT_ID, -1L);
        // Defaults to true, so an intent built without this extra opens in edit mode.
        editing = intent.getBooleanExtra(EXTRA_EDITING, true);
        contact.setCustomerId(intent.getLongExtra(EXTRA_CUSTOMER_ID, 0L));
        // The customer row is only ever displayed on this screen, never picked, whichever path is
        // taken.
        customerView.setEditable(false);
        customerView.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_CUSTOMER, false) ? View.VISIBLE : View.GONE);
        if (contactId > 0) {
            setTitle("联系人详情");
            loadContact();
        } else {
            setTitle("新建联系人");
            canEdit = true;
            // A deep-link launch, or any intent without the field string, has no prerequisites to
            // show, so they are requested for the stored customer id. Otherwise the strings the
            // caller passed are used directly.
            if (intent.getBooleanExtra(DeepLink.IS_DEEP_LINK, false) || intent.getStringExtra(EXTRA_FIELDS) == null) {
                loadCreatePrecheck();
            } else {
                showForm(intent.getStringExtra(EXTRA_FIELDS), intent.getStringExtra(EXTRA_RULES));
            }
        }
    }

    /**
     * On error the screen closes because no form can be built without prerequisites. On success
     * objects[0] and objects[1] are the field string and the rule string, the same shapes that
     * showForm takes from the extras.
     */
    private void loadCreatePrecheck() {
        showLoading();
        ContactApiController.loadCreatePrecheck(this, contact.getCustomerId(), new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                showForm((String) objects[0], (String) objects[1]);
            }
        });
    }

    /**
     * Used only on the create path, so the custom fields are set editable outright. applyEditable
     * then follows the editing flag, which is true here.
     */
    private void showForm(String customFieldView, String fieldRule) {
        customFieldForm.setFields(CrmCustomFieldController.parseFields(customFieldView, ""), true);
        applyFieldRules(CrmCustomFieldController.parseFieldRules(fieldRule));
        applyEditable();
    }

    private void loadContact() {
        showLoading();
        ContactApiController.loadContactDetail(this, contactId, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // The result carries three entries: objects[0] is the list of permitted
                // operations, objects[1] is the contact or null, and objects[2] is the field
                // rules.
                List<String> operations = (List<String>) objects[0];
                ContactModel model = (ContactModel) objects[1];
                if (model == null) {
                    Toast.makeText(CrmContactActivity.this, "没有查看该联系人的权限", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = model;
                // canEdit is set before applyEditable runs, because applyEditable's
                // invalidateOptionsMenu is what makes the edit item appear.
                canEdit = operations.contains("CONTACT_EDIT");
                nameView.setText(model.getName());
                phoneView.setText(model.getPhone());
                titleView.setText(model.getTitle());
                departmentView.setText(model.getDepartment());
                emailView.setText(model.getEmail());
                addressView.setText(model.getAddress());
                descView.setText(model.getDescription());
                customerView.setContent(model.getCustomerName());
                // The custom fields follow the flag the screen was opened with, which is false for
                // the read-only getIntent builder.
                customFieldForm.setFields(model.getCrmCustomFieldModels(), editing);
                applyFieldRules((List<FieldRule>) objects[2]);
                applyEditable();
            }
        });
    }

    /**
     * Hides the built-in fields a rule hides and marks the required ones.
     */
    private void applyFieldRules(List<FieldRule> rules) {
        // With null rules, every built-in field keeps its layout visibility and title.
        if (rules == null) {
            return;
        }
        for (FieldRule rule : rules) {
            // fieldView returns null for keys it does not map, and null fails the instanceof
            // check, so rules for other fields are skipped. Example: a rule with field "email" and
            // hidden 1 sets emailView to GONE.
            View view = fieldView(rule.field);
            if (view instanceof CrmCustomEditText) {
                view.setVisibility(rule.hidden == 1 ? View.GONE : View.VISIBLE);
                ((CrmCustomEditText) view).setRequired(rule.required == 1);
                if (!TextUtils.isEmpty(rule.fieldName)) {
                    ((CrmCustomEditText) view).setTitle(rule.fieldName);
                }
            }
        }
    }

    /**
     * Maps rule field keys to the seven built-in text views. The customer row has no key here, so
     * rules cannot touch it.
     */
    private View fieldView(String field) {
        if ("name".equals(field)) {
            return nameView;
        } else if ("phone".equals(field)) {
            return phoneView;
        } else if ("title".equals(field)) {
            return titleView;
        } else if ("department".equals(field)) {
            return departmentView;
        } else if ("email".equals(field)) {
            return emailView;
        } else if ("address".equals(field)) {
            return addressView;
        } else if ("description".equals(field)) {
            return descView;
        }
        return null;
    }

    /**
     * Covers only the built-in text views, since the custom fields get their mode through
     * setFields. invalidateOptionsMenu makes onCreateOptionsMenu run again so the item title
     * tracks the editing flag.
     */
    private void applyEditable() {
        for (CrmCustomEditText view : new CrmCustomEditText[]{nameView, phoneView, titleView, departmentView, emailView, addressView, descView}) {
            view.setEditable(editing);
        }
        invalidateOptionsMenu();
    }

    private void save() {
        // Hidden views skip verify, so a hidden required field cannot block saving. The loop stops
        // at the first visible field that fails.
        for (CrmCustomEditText view : new CrmCustomEditText[]{nameView, phoneView, titleView, departmentView, emailView, addressView, descView}) {
            if (view.getVisibility() == View.VISIBLE && !view.verify()) {
                return;
            }
        }
        // A false result from collect means the custom fields did not pass, so no request is sent.
        if (!customFieldForm.collect()) {
            return;
        }
        contact.setName(nameView.getContent());
        contact.setPhone(phoneView.getContent());
        contact.setTitle(titleView.getContent());
        contact.setDepartment(departmentView.getContent());
        contact.setEmail(emailView.getContent());
        contact.setAddress(addressView.getContent());
        contact.setDescription(descView.getContent());
        // The contact gets its own list instead of holding the list the form keeps.
        contact.setCrmCustomFieldModels(new ArrayList<>(customFieldForm.getFields()));
        showLoading();
        ContactApiController.OnContactApiCallback callback = new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                // On failure the screen stays open with the entered values so the user can try
                // again.
                Toast.makeText(CrmContactActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // An update only asks lists to reload. A creation also posts OnCreateEvent with
                // type 2 before the list event.
                if (contactId > 0) {
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                } else {
                    EventBus.getDefault().post(new OnCreateEvent<>(2));
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                }
                // RESULT_OK is set only when the caller asked for it through EXTRA_NEED_RESULT.
                if (getIntent().getBooleanExtra(EXTRA_NEED_RESULT, false)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        };
        if (contactId > 0) {
            ContactApiController.updateContact(this, contact, callback);
        } else {
            ContactApiController.createContact(this, contact, callback);
        }
    }

    /**
     * Dict picks made in the custom fields come back as this event and are passed to the form.
     */
    public void onEvent(OnSelectDictEvent event) {
        customFieldForm.onDictSelected(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without canEdit no item is inflated at all. With it, the title reads as save while
        // editing and as edit otherwise.
        if (canEdit) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle(editing ? "保存" : "编辑");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (editing) {
                save();
            } else {
                // Entering edit mode re-renders the custom fields editable with their current
                // values. applyEditable then unlocks the text fields and relabels the item to
                // save.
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
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
