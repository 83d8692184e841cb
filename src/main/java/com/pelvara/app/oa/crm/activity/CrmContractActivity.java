/*
 * Runs one contract form in two modes chosen in onCreate: mode 1 with a contract loads its detail
 * from the server, and anything else builds a new contract, which the builders can prefill with a
 * customer or an opportunity. The contract model is the shared state. Text fields are copied into
 * it only in save, while pay type, dates and the customer are written into it as soon as they are
 * picked, through the date dialog, the dict screen's OnSelectDictEvent and the customer picker's
 * AssociateEvent. Field rules and edit mode apply to ten built-in views that are listed in
 * parallel with BUILT_IN_FIELDS. Saving validates the form, creates or updates the contract, and
 * posts an EventBus event before finishing.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Creates a contract (for a customer or an opportunity when given), or shows an existing one
 * (mode 1), read-only until "编辑", which needs CONTRACT_EDIT.
 */
public class CrmContractActivity extends RootActivity {
    /**
     * Request code attached to the pay-type dict request. onEvent(OnSelectDictEvent) uses it to
     * tell the pay-type pick apart from custom-field picks.
     */
    private static final int REQUEST_PAY_TYPE = 0x1101;

    private CrmCustomEditText nameView, numberView, amountView, discountView, signedPersonView, descView;
    private CrmCustomSelectItemView customerView, payTypeView, signedDateView, startDateView, endDateView;
    private CustomFieldForm customFieldForm;
    /**
     * Comes from the intent extra, is created fresh on the create path when absent, and is
     * replaced by the server model after a successful load.
     */
    private ContractModel contract;
    /**
     * Fixed in onCreate. It decides between the create and update calls in save and chooses which
     * event is posted afterwards.
     */
    private boolean createNew;
    private boolean editing;
    private boolean canEdit;

    /**
     * Builds a new contract with no customer, so onCreate makes the customer row pickable.
     */
    public static Intent buildIntent(Context context, String customFieldView, String fieldRule) {
        Intent intent = new Intent(context, CrmContractActivity.class);
        intent.putExtra("custom_field_view", customFieldView);
        intent.putExtra("field_rule", fieldRule);
        return intent;
    }

    /**
     * Prefills the customer id and name. The non-zero id keeps the customer row read-only in
     * onCreate.
     */
    public static Intent buildIntent(Context context, String customFieldView, String fieldRule, CustomerModel customer) {
        ContractModel contract = new ContractModel();
        contract.customerId = customer.getId();
        contract.customerName = customer.getName();
        return buildIntent(context, customFieldView, fieldRule).putExtra("contract", contract);
    }

    /**
     * Prefills both the customer and the opportunity from the opportunity's item.
     */
    public static Intent buildIntent(Context context, String customFieldView, String fieldRule, Opportunity opportunity) {
        ContractModel contract = new ContractModel();
        contract.customerId = opportunity.item.customerId;
        contract.customerName = opportunity.item.customerName;
        contract.opportunityId = opportunity.item.id;
        contract.opportunityName = opportunity.item.name;
        return buildIntent(context, customFieldView, fieldRule).putExtra("contract", contract);
    }

    /**
     * mode 1 shows the contract's information.
     */
    public static Intent buildIntent(Context context, ContractModel contract, int mode) {
        // Carries no field strings, because mode 1 receives the custom fields and rules together
        // with the detail.
        Intent intent = new Intent(context, CrmContractActivity.class);
        intent.putExtra("contract", contract);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contract);
        initToolbar();
        nameView = findViewById(R.id.et_name);
        numberView = findViewById(R.id.et_contract_num);
        amountView = findViewById(R.id.et_amount);
        discountView = findViewById(R.id.et_discount);
        signedPersonView = findViewById(R.id.et_customer_signed_person);
        descView = findViewById(R.id.et_desc);
        customerView = findViewById(R.id.item_customer);
        payTypeView = findViewById(R.id.item_pay_type);
        signedDateView = findViewById(R.id.item_signed_date);
        startDateView = findViewById(R.id.item_start_date);
        endDateView = findViewById(R.id.item_end_date);
        customFieldForm = new CustomFieldForm(this, (LinearLayout) findViewById(R.id.my_define_view_parent));
        // The customer row is read-only by default. Only the create path without a customer
        // unlocks it.
        customerView.setEditable(false);
        // The pay-type row and the three date rows share clickListener, which branches on the
        // clicked view.
        for (CrmCustomSelectItemView view : new CrmCustomSelectItemView[]{payTypeView, signedDateView, startDateView, endDateView}) {
            view.setOnClickListener(clickListener);
        }
        EventBus.getDefault().register(this);

        contract = (ContractModel) getIntent().getSerializableExtra("contract");
        // If mode 1 arrives without a contract, this check fails and the screen falls through to
        // creating a new contract.
        if (getIntent().getIntExtra("mode", 0) == 1 && contract != null) {
            setTitle("合同信息");
            loadContract();
        } else {
            setTitle("新建合同");
            createNew = true;
            editing = true;
            canEdit = true;
            if (contract == null) {
                contract = new ContractModel();
            }
            // A value of -1 marks that no pay type is chosen. It overrides any pay type in a
            // contract passed by the builders.
            contract.payType = -1;
            fillViews();
            customFieldForm.setFields(CrmCustomFieldController.parseFields(getIntent().getStringExtra("custom_field_view"), ""), true);
            applyFieldRules(CrmCustomFieldController.parseFieldRules(getIntent().getStringExtra("field_rule")));
            applyEditable();
            // Without a customer given, the form picks one.
            if (contract.customerId == 0) {
                customerView.setEditable(true);
                customerView.setOnClickListener(customerListener);
            }
        }
    }

    private final View.OnClickListener customerListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The current customer, if any, is passed as the preselection. With customerId 0 the
            // list stays empty.
            List<CustomerModel> selected = new ArrayList<>();
            if (contract.customerId != 0) {
                CustomerModel customer = new CustomerModel();
                customer.setId(contract.customerId);
                customer.setName(contract.customerName);
                selected.add(customer);
            }
            // The chosen customer comes back through the AssociateEvent handled in onEvent.
            SelectCustomerActivity.runActivity(CrmContractActivity.this, 1002, 2, selected, null);
        }
    };

    private final View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Taps are ignored in read-only mode, so the pickers open only while editing.
            if (!editing) {
                return;
            }
            if (v == payTypeView) {
                // With pay type -1 the dict screen opens with nothing selected. Otherwise the
                // current pay type's name becomes a one-item preselection.
                ArrayList<DictItem> selected = contract.payType < 0 ? new ArrayList<DictItem>()
                        : PayUtils.toDictItems(new String[]{PayUtils.getPayTypeName(contract.payType)});
                // The selection comes back as an OnSelectDictEvent carrying REQUEST_PAY_TYPE.
                startActivity(CrmDictsActivity.getIntent(CrmContractActivity.this, selected, PayUtils.getPayTypes(), true, "付款方式", false, REQUEST_PAY_TYPE));
            } else {
                // Only the pay-type row and the three date rows have this listener, so every other
                // view here is a date row.
                pickDate((CrmCustomSelectItemView) v);
            }
        }
    };

    private void pickDate(final CrmCustomSelectItemView view) {
        final Calendar calendar = Calendar.getInstance();
        // The dialog opens on the field's stored date when it is positive, and on today otherwise.
        long current = dateOf(view);
        if (current > 0) {
            calendar.setTimeInMillis(current);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // clear zeroes the time of day, so the stored value is local midnight of the
                // picked day. DatePicker and Calendar both count months from 0, so the month
                // passes through unchanged.
                calendar.clear();
                calendar.set(year, month, day);
                long time = calendar.getTimeInMillis();
                // The date is written into the model right away, because save does not read the
                // date rows back.
                if (view == signedDateView) {
                    contract.signedDate = time;
                } else if (view == startDateView) {
                    contract.startDate = time;
                } else {
                    contract.endDate = time;
                }
                view.setContent(formatDate(time));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private long dateOf(CrmCustomSelectItemView view) {
        // Any view that is neither the signed-date row nor the start-date row maps to the end
        // date. Callers pass only the three date rows.
        return view == signedDateView ? contract.signedDate : view == startDateView ? contract.startDate : contract.endDate;
    }

    private static String formatDate(long time) {
        // A non-positive time means no date and gives an empty string. Example: 0 becomes "",
        // which leaves the row blank.
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    private void loadContract() {
        showLoading();
        ContractApiController.loadContractDetail(this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String err) {
                dismissLoading();
                Toast.makeText(CrmContractActivity.this, err, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                // The detail arrives as a map with three keys: "contract", "operation" and
                // "fieldRule".
                Map map = (Map) data;
                ContractModel model = (ContractModel) map.get("contract");
                // A null contract means the user may not view it, so the screen shows a message
                // and closes.
                if (model == null) {
                    Toast.makeText(CrmContractActivity.this, "没有查看该合同的权限", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contract = model;
                // canEdit is set before applyEditable runs, because applyEditable's
                // invalidateOptionsMenu is what makes the edit item appear.
                canEdit = ((List<String>) map.get("operation")).contains("CONTRACT_EDIT");
                fillViews();
                // editing is still false on this path, so the custom fields render read-only until
                // the edit item is tapped.
                customFieldForm.setFields(model.crmCustomFieldModels, editing);
                applyFieldRules((List<FieldRule>) map.get("fieldRule"));
                applyEditable();
            }
        });
    }

    private void fillViews() {
        nameView.setText(contract.name);
        numberView.setText(contract.contractNum);
        // A zero amount or discount shows as blank rather than as the number. Example: totalAmount
        // 0 gives "", and 1500.0 gives "1500.0".
        amountView.setText(contract.totalAmount == 0 ? "" : String.valueOf(contract.totalAmount));
        discountView.setText(contract.discount == 0 ? "" : String.valueOf(contract.discount));
        signedPersonView.setText(contract.customerSignedPerson);
        descView.setText(contract.description);
        customerView.setContent(contract.customerName);
        payTypeView.setContent(PayUtils.getPayTypeName(contract.payType));
        signedDateView.setContent(formatDate(contract.signedDate));
        startDateView.setContent(formatDate(contract.startDate));
        endDateView.setContent(formatDate(contract.endDate));
    }

    /**
     * The order must match BUILT_IN_FIELDS index by index, so reorder both together. The customer
     * row is not listed, so rules, edit mode and verification never touch it.
     */
    private View[] builtInViews() {
        return new View[]{nameView, numberView, amountView, discountView, signedPersonView, descView,
                payTypeView, signedDateView, startDateView, endDateView};
    }

    /**
     * Rule keys matching builtInViews by index. Example: the key "discount" is at index 3, which
     * is discountView.
     */
    private static final String[] BUILT_IN_FIELDS = {"name", "contractNum", "totalAmount", "discount",
            "customerSignedPerson", "description", "payType", "signedDate", "startDate", "endDate"};

    private void applyFieldRules(List<FieldRule> rules) {
        if (rules == null) {
            return;
        }
        View[] views = builtInViews();
        for (FieldRule rule : rules) {
            for (int i = 0; i < BUILT_IN_FIELDS.length; i++) {
                if (!BUILT_IN_FIELDS[i].equals(rule.field)) {
                    continue;
                }
                // Visibility is applied before the type check, so rules can hide the select rows
                // as well as the text fields.
                views[i].setVisibility(rule.hidden == 1 ? View.GONE : View.VISIBLE);
                // builtInViews holds only these two view types, so the else branch always handles
                // a select row.
                if (views[i] instanceof CrmCustomEditText) {
                    ((CrmCustomEditText) views[i]).setRequired(rule.required == 1);
                    if (!TextUtils.isEmpty(rule.fieldName)) {
                        ((CrmCustomEditText) views[i]).setTitle(rule.fieldName);
                    }
                } else {
                    ((CrmCustomSelectItemView) views[i]).setRequired(rule.required == 1);
                    if (!TextUtils.isEmpty(rule.fieldName)) {
                        ((CrmCustomSelectItemView) views[i]).setTitle(rule.fieldName);
                    }
                }
            }
        }
    }

    private void applyEditable() {
        for (View view : builtInViews()) {
            if (view instanceof CrmCustomEditText) {
                ((CrmCustomEditText) view).setEditable(editing);
            } else {
                ((CrmCustomSelectItemView) view).setEditable(editing);
            }
        }
        invalidateOptionsMenu();
    }

    private void save() {
        for (View view : builtInViews()) {
            // Hidden views skip verification. The first visible view that fails stops the save.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean valid = view instanceof CrmCustomEditText ? ((CrmCustomEditText) view).verify()
                    : ((CrmCustomSelectItemView) view).verify();
            if (!valid) {
                return;
            }
        }
        // A false result from collect means the custom fields did not pass, so no request is sent.
        if (!customFieldForm.collect()) {
            return;
        }
        String discount = discountView.getContent();
        // An empty discount counts as 10, and a value outside 0 to 10 is rejected with a message
        // before any request is sent. Example: "8.5" passes, while "12" shows the message and
        // nothing is saved.
        double discountValue = TextUtils.isEmpty(discount) ? 10 : StringUtils.toDouble(discount);
        if (discountValue < 0 || discountValue > 10) {
            Toast.makeText(this, "折扣必须在0—10之间", Toast.LENGTH_SHORT).show();
            return;
        }
        String amount = amountView.getContent();
        contract.name = nameView.getContent();
        contract.contractNum = numberView.getContent();
        contract.totalAmount = StringUtils.toDouble(amount);
        contract.discount = discountValue;
        contract.customerSignedPerson = signedPersonView.getContent();
        contract.description = descView.getContent();
        // The model gets its own list instead of holding the list the form keeps.
        contract.crmCustomFieldModels = new ArrayList<>(customFieldForm.getFields());
        showLoading();
        ContractApiController.ContractApiCallback callback = new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String err) {
                dismissLoading();
                // On failure the screen stays open with the entered values so the user can try
                // again.
                Toast.makeText(CrmContractActivity.this, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                if (createNew) {
                    // A creation posts OnCreateEvent carrying the saved model. An update posts
                    // OnUpdateEvent, and both events use type 4.
                    EventBus.getDefault().post(new OnCreateEvent<>(4, contract));
                } else {
                    EventBus.getDefault().post(new OnUpdateEvent<ContractModel>(4));
                }
                // RESULT_OK is set only when the launching intent carries create_need_result set
                // to true.
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        };
        if (createNew) {
            ContractApiController.createContract(this, contract, callback);
        } else {
            ContractApiController.updateContract(this, contract, callback);
        }
    }

    /**
     * The customer picked for a new contract.
     */
    public void onEvent(AssociateEvent event) {
        // Only customer associations are handled here. Empty data clears the customer to id 0 and
        // an empty name.
        if (event.getType() instanceof CustomerAssociateType) {
            List<AssociateData> data = event.getType().getData();
            CustomerModel customer = data.isEmpty() ? null : CustomerModel.convertAssociate(data.get(0));
            contract.customerId = customer == null ? 0 : customer.getId();
            contract.customerName = customer == null ? "" : customer.getName();
            customerView.setContent(contract.customerName);
        }
    }

    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == REQUEST_PAY_TYPE) {
            // An empty selection resets the pay type to -1. Otherwise the first selected item's id
            // becomes the pay type.
            contract.payType = event.selectedItems.isEmpty() ? -1 : event.selectedItems.get(0).getId();
            payTypeView.setContent(PayUtils.getPayTypeName(contract.payType));
        } else {
            // Any other request code belongs to a custom-field dict, which the form handles.
            customFieldForm.onDictSelected(event);
        }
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
                // values. applyEditable then unlocks the built-in views and relabels the item to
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
