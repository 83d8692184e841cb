/*
 * Edits one field of a CRM record on a single screen and saves it. A caller builds the intent with
 * the field descriptor, the entity type and an optional custom-field index. onCreate reads them
 * back into shared fields and sets up the text box. The Save menu item validates the text, then
 * dispatches to a per-entity saver. Each saver checks its field rules, writes the value into the
 * descriptor's model in place and calls its API controller. On success the saver returns the value
 * as RESULT_VALUE and finishes; on failure it shows a toast and keeps the screen open.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmEntityField;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.lib.sdk.utils.StringUtils;

public class CrmUpdateEntityActivity extends RootActivity {
    public static final String REQUEST_FIELD = "field";
    public static final String REQUEST_TYPE = "type";
    public static final String RESULT_VALUE = "result";
    public static final String MODELINDEX_IN_CUSTOM_FIELD_MODEL = "modelIndexInCustomFieldModel";//自定义字段在entityField.model中的下标
    /**
     * Carries the field's name, label, current value, limits and the model object that the savers
     * change in place before sending it.
     */
    private CrmEntityField entityField;
    private EntityType entityType;
    private EditText editText;

    /**
     * Passes -1 as the index, which saveContract reads as "not a custom field", so no custom-field
     * slot is written.
     */
    public static Intent getIntent(Context context, CrmEntityField field, EntityType type) {
        return CrmUpdateEntityActivity.getIntent(context, field, type, -1);
    }

    /**
     * @param modelIndexInCustomFieldModel 自定义字段在entityField.model中的下标
     */
    public static Intent getIntent(Context context, CrmEntityField field, EntityType type, int modelIndexInCustomFieldModel) {
        // onCreate reads the field and type back with getSerializableExtra and casts them, so both
        // must arrive under these keys.
        Intent intent = new Intent(context, CrmUpdateEntityActivity.class);
        intent.putExtra(CrmUpdateEntityActivity.REQUEST_FIELD, field);
        intent.putExtra(CrmUpdateEntityActivity.REQUEST_TYPE, type);
        intent.putExtra(MODELINDEX_IN_CUSTOM_FIELD_MODEL, modelIndexInCustomFieldModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_update_entity_field);

        initToolbar();

        entityField = (CrmEntityField) getIntent().getSerializableExtra(REQUEST_FIELD);
        entityType = (EntityType) getIntent().getSerializableExtra(REQUEST_TYPE);

        // If either extra is missing, the method returns before the title and editText are set up.
        if (entityField == null || entityType == null) return;

        setTitle(entityField.desc);

        editText = findViewById(R.id.et_content);
        editText.setText(entityField.value);
        // A negative inputType means none was configured, so the box falls back to plain text.
        int inputType = entityField.inputType < 0 ? InputType.TYPE_CLASS_TEXT : entityField.inputType;
        // Text-class inputs get multi-line entry but no length filter, so over-long text is caught
        // only by validateInput. Other classes, such as numbers, get a hard LengthFilter of
        // maxLength.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);// 共同支持输入多行
        } else {
            editText.setInputType(inputType);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(entityField.maxLength)});
        }
        //数字输入时不允许以小数点开头
        if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            addLeadingDotWatcher();
        }
        // Puts the cursor after the prefilled value so typing continues at the end.
        if (!TextUtils.isEmpty(entityField.value)) {
            editText.setSelection(entityField.value.length());
        }
    }

    /**
     * A required field that is empty is rejected. A non-empty value longer than maxLength is also
     * rejected, for example 21 characters against a limit of 20. Each rejection shows a toast
     * naming the field and returns false.
     */
    private boolean validateInput(String input) {
        if (entityField == null) return false;
        if (TextUtils.isEmpty(input) && entityField.required) {
            Toast.makeText(this, this.getResources().getString(R.string.crm_custom_edit_text_error_require, entityField.desc), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(input) && input.length() > entityField.maxLength) {
            Toast.makeText(this, this.getResources().getString(R.string.crm_custom_edit_text_error_length, entityField.desc, entityField.maxLength), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveValue(final String value) {
        if (entityField == null) return;
        this.saveByEntityType(value);
    }

    /**
     * The entity type and the model's class must both match. Otherwise no branch runs, so Save
     * does nothing, with no loading dialog and no result. Customer and None never match.
     * ReceivableRecord and ReceivablePlan share the ContractPlan model and differ only by type.
     */
    private void saveByEntityType(final String value) {
        if (this.entityType == EntityType.Contact && entityField.model instanceof ContactModel) {
            this.saveContact(value);
        } else if (this.entityType == EntityType.Opportunity && entityField.model instanceof OpportunityModel) {
            this.saveOpportunity(value);
        } else if (this.entityType == EntityType.ReceivableRecord && entityField.model instanceof ContractPlan) {
            this.saveReceivableRecord(value);
        } else if (this.entityType == EntityType.Contract && entityField.model instanceof ContractModel) {
            this.saveContract(value);
        } else if (this.entityType == EntityType.ReceivablePlan && entityField.model instanceof ContractPlan) {
            this.saveReceivablePlan(value);
        }
    }

    /**
     * 输入内容以小数点开头时清空
     */
    private void addLeadingDotWatcher() {
        // The setText("") call fires this listener again with empty text, which does not start
        // with a dot, so it does not loop.
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().startsWith(".")) {
                    editText.setText("");
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the list with one phone number added or replaced, joined by commas.
     */
    private static String replacePhone(String list, String oldValue, String newValue) {
        if (TextUtils.isEmpty(oldValue)) {
            return TextUtils.isEmpty(list) ? newValue : list + "," + newValue;
        }
        // A limit of -1 keeps trailing empty entries, so "123," rejoins as "123,".
        String[] phones = list.split(",", -1);
        // Only the first match, compared after trimming, is replaced. If nothing matches, the list
        // comes back unchanged.
        for (int i = 0; i < phones.length; i++) {
            if (phones[i].trim().equals(oldValue.trim())) {
                phones[i] = newValue;
                break;
            }
        }
        return TextUtils.join(",", phones);
    }

    private void saveContact(final String value) {
        final ContactModel model = (ContactModel) entityField.model;
        if (entityField.fromPhoneSet) {// 判断是直接编辑联系人单字段，还是编辑电话集的值
            // In the phone-set case, paramsValue holds the whole comma-joined phone list. An empty
            // old value appends the new one, so "123,456" with "789" becomes "123,456,789".
            // Otherwise the entry equal to the old value is replaced, so "456" to "789" gives
            // "123,789".
            model.setPhone(replacePhone(entityField.paramsValue, entityField.value, value));
        } else {
            // Names are matched exactly. An unrecognised name leaves the model as it was, but the
            // update request is still sent.
            if (TextUtils.equals(entityField.name, "name")) {
                model.setName(value);
            } else if (TextUtils.equals(entityField.name, "department")) {
                model.setDepartment(value);
            } else if (TextUtils.equals(entityField.name, "title")) {
                model.setTitle(value);
            } else if (TextUtils.equals(entityField.name, "email")) {
                model.setEmail(value);
            } else if (TextUtils.equals(entityField.name, "address")) {
                model.setAddress(value);
            } else if (TextUtils.equals(entityField.name, "description")) {
                model.setDescription(value);
            }
        }

        // The loading dialog is closed in both callbacks, so the screen never stays blocked after
        // a reply.
        showLoading();
        ContactApiController.updateContact(this, model, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                Intent returnIntent = new Intent();
                // The caller receives the untrimmed text exactly as saved, not a value read back
                // from the model.
                returnIntent.putExtra(RESULT_VALUE, value);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmUpdateEntityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveContract(String value) {
        final ContractModel model = (ContractModel) entityField.model;


        // An index other than -1 marks a custom field, whose value goes into that slot of
        // crmCustomFieldModels.
        int index = getIntent().getIntExtra(MODELINDEX_IN_CUSTOM_FIELD_MODEL, -1);
        if (index != -1) {//自定义字段
            // The box's actual input type is read. Text fields carry the multi-line flag, so only
            // number types match here.
            int inputType = editText.getInputType();
            if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                // A trailing dot is dropped, so "12." is saved and shown as "12".
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length() - 1);
                    editText.setText(value);
                }
            }
            model.crmCustomFieldModels.get(index).value = value;
        }

        // An empty discount skips this check and becomes 10 below. "9.5" passes, while "11" or
        // "-1" is rejected without saving.
        if ("discount".equals(entityField.name)) {
            if (!TextUtils.isEmpty(value)) {//如果不为空才判断
                double dis = StringUtils.toDouble(value);
                if (dis < 0 || dis > 10) {
                    Toast.makeText(this, "折扣必须在0—10之间", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Counts the digits before the first dot: "1234567890123.5" has 13 and is rejected, while
        // an empty value gives an empty integer part and passes.
        if ("totalAmount".equals(entityField.name) && value.split("\\.")[0].length() > 12) {
            Toast.makeText(this, "合同金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.equals(entityField.name, "name")) {
            model.name = value;
        } else if (TextUtils.equals(entityField.name, "totalAmount")) {
            model.totalAmount = StringUtils.toDouble(value);
        } else if (TextUtils.equals(entityField.name, "discount")) {
            if (TextUtils.isEmpty(value)) {//如果折扣为空，默认为10
                model.discount = 10;
            } else {
                model.discount = StringUtils.toDouble(value);
            }
        } else if (TextUtils.equals(entityField.name, "customerSignedPerson")) {
            model.customerSignedPerson = value;
        } else if (TextUtils.equals(entityField.name, "contractNum")) {
            model.contractNum = value;
        } else if (TextUtils.equals(entityField.name, "description")) {
            model.description = value;
        }
        showLoading();
        // value may have been reassigned above, so the callback captures this effectively final
        // copy.
        final String finalValue = value;
        ContractApiController.updateContract(this, model, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_VALUE, finalValue);
                Toast.makeText(CrmUpdateEntityActivity.this, "修改合同成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, returnIntent);

                finish();
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(CrmUpdateEntityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveReceivablePlan(final String value) {
        final ContractPlan model = (ContractPlan) entityField.model;
        // The stage must parse to a whole number from 1 to 30. "0" and "31" are rejected before
        // any request is sent.
        if ("stage".equals(entityField.name)) {//回款期数规则，只能是1到30的数字
            int num = StringUtils.toInt(value);
            if (num < 1 || num > 30) {
                Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if ("receivable".equals(entityField.name)) {
            // The same 12-digit rule on the integer part as for contract amounts.
            if (value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.equals(entityField.name, "description")) {
            model.description = value;
        } else if (TextUtils.equals(entityField.name, "receivable")) {
            model.receivable = StringUtils.toDouble(value);
        } else if (TextUtils.equals(entityField.name, "stage")) {
            model.stage = StringUtils.toInt(value);
        }
        // updatePlan sends the whole ContractPlan with this one field changed.
        showLoading();
        ContractApiController.updatePlan(this, model, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_VALUE, value);
                Toast.makeText(CrmUpdateEntityActivity.this, "修改回款计划成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, returnIntent);

                finish();
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(CrmUpdateEntityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same rules as saveReceivablePlan, but for paidAmount, sent through updateRecord, with no
     * success toast.
     */
    private void saveReceivableRecord(final String value) {
        final ContractPlan model = (ContractPlan) entityField.model;
        if ("stage".equals(entityField.name)) {//回款期数规则，只能是1到30的数字
            int num = StringUtils.toInt(value);
            if (num < 1 || num > 30) {
                Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if ("paidAmount".equals(entityField.name)) {
            if (value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (TextUtils.equals(entityField.name, "paidAmount")) {
            model.paidAmount = StringUtils.toDouble(value);
        } else if (TextUtils.equals(entityField.name, "stage")) {
            model.stage = StringUtils.toInt(value);
        } else if (TextUtils.equals(entityField.name, "description")) {
            model.description = value;
        }
        showLoading();
        ContractApiController.updateRecord(this, model, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_VALUE, value);

                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(CrmUpdateEntityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveOpportunity(final String value) {
        final OpportunityModel model = (OpportunityModel) entityField.model;
        // Only expectedAmount is limited, to 12 digits before the dot. Other fields are saved as
        // entered.
        if ("expectedAmount".equals(entityField.name)) {
            if (value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "机会成交金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (TextUtils.equals(entityField.name, "name")) {
            model.setName(value);
        } else if (TextUtils.equals(entityField.name, "expectedAmount")) {
            model.setExpectedAmount(StringUtils.toDouble(value));
        } else if (TextUtils.equals(entityField.name, "description")) {
            model.setDescription(value);
        }

        showLoading();
        // The whole OpportunityModel is sent, with only this field changed.
        OpportunityApiController.update(this, model, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_VALUE, value);

                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(CrmUpdateEntityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.crm_right_text, menu);
        // The Save label is set here rather than taken from the menu resource.
        menu.findItem(R.id.tv_right).setTitle("保存");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_right:
                // Validation sees the trimmed text, but the untrimmed text is saved. "  " fails a
                // required check, while " 5 " passes and is saved with its spaces.
                if (validateInput(editText.getText().toString().trim())) {
                    saveValue(editText.getText().toString());
                }
                break;
        }
        // The superclass result is returned even after Save is handled, so other menu IDs still
        // reach the base handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Customer and None have no saver in saveByEntityType, so Save does nothing for them.
     */
    public enum EntityType {
        Customer, Contact, Opportunity, ReceivableRecord, Contract, ReceivablePlan, None
    }
}
