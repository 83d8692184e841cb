/*
 * Edits a single field of a CRM record: a customer, contact, opportunity, contract, receivable
 * plan or receivable record. createIntent packs the CrmEntityField and EntityType as extras, and
 * onCreate shows the field's label and current value in an EditText with a matching input type.
 * Tapping update trims the text and checks it against the field's required flag and maxLength in
 * isValueValid. updateEntity then applies type-specific range checks, builds the matching update
 * API and sends it; the screen closes only when that call succeeds.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.crm.CrmEntityField;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.net.CrmNet.AbstractUpdateEntityApi;
import com.pelvara.oa.net.CrmNet.UpdateContactApi;
import com.pelvara.oa.net.CrmNet.UpdateContractApi;
import com.pelvara.oa.net.CrmNet.UpdateContractPlanApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerApi;
import com.pelvara.oa.net.CrmNet.UpdateOpportunityApi;
import com.pelvara.oa.net.CrmNet.UpdateReceivableRecordApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

public class CrmUpdateEntityActivity extends RootActivity {

    /**
     * None matches no branch in updateEntity, so a field opened with it is never sent.
     */
    public enum EntityType {
        Customer, Contact, Opportunity, ReceivableRecord, Contract, ReceivablePlan, None
    }

    /**
     * Both are set from intent extras in onCreate and read by the update click handler.
     */
    CrmEntityField field;
    EntityType entityType;

    /**
     * Returns true when the value may be sent: an empty value passes only for an optional field,
     * and a non-empty one only up to maxLength characters. Each failure shows a toast, and a null
     * field always yields false.
     */
    private boolean isValueValid(String value) {
        boolean valid = false;
        if (field != null) {
            if (TextUtils.isEmpty(value) && field.required) {
                Toast.makeText(this, getResources().getString(R.string.crm_field_required_tip, field.desc),
                        Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(value) && value.length() > field.maxLength) {
                Toast.makeText(this,
                        getResources().getString(R.string.crm_field_too_long_tip, field.desc, field.maxLength),
                        Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Replaces the first entry that equals oldValue after trimming both sides. For example, list
     * "111, 222" with old "222" and new "333" gives "111,333". With an empty oldValue, newValue is
     * appended instead: "111" becomes "111,222", and an empty list becomes just the new value. If
     * no entry matches, the list comes back unchanged.
     */
    private static String replacePhone(String list, String oldValue, String newValue) {
        if (TextUtils.isEmpty(oldValue)) {
            return TextUtils.isEmpty(list) ? newValue : list + "," + newValue;
        }
        // Limit -1 keeps empty entries, so a list such as "a,,b" keeps its positions through the
        // join.
        String[] phones = list.split(",", -1);
        for (int i = 0; i < phones.length; i++) {
            if (phones[i].trim().equals(oldValue.trim())) {
                phones[i] = newValue;
                break;
            }
        }
        return TextUtils.join(",", phones);
    }

    /**
     * Builds a request only when entityType and the runtime class of field.model agree; any other
     * pairing leaves api null and nothing is sent. Each check that fails shows a toast and returns
     * before any request.
     */
    private void updateEntity(String value) {
        if (field == null) return;

        AbstractUpdateEntityApi api = null;
        if (entityType == EntityType.Customer && field.model instanceof CustomerModel) {
            UpdateCustomerApi customerApi = new UpdateCustomerApi((CustomerModel) field.model);
            customerApi.updateParams(field.name, value);
            api = customerApi;
        } else if (entityType == EntityType.Contact && field.model instanceof ContactModel) {
            UpdateContactApi contactApi = new UpdateContactApi((ContactModel) field.model);
            if (field.fromPhoneSet) {
                // the edited value is one entry of a comma-separated list: append it or replace the old entry
                String phones = replacePhone(field.paramsValue, field.value, value);
                contactApi.updateParams(field.name, phones);
            } else {
                contactApi.updateParams(field.name, value);
            }
            api = contactApi;
        } else if (entityType == EntityType.Opportunity && field.model instanceof OpportunityModel) {
            UpdateOpportunityApi opportunityApi = new UpdateOpportunityApi((OpportunityModel) field.model, field.time);
            opportunityApi.updateParams(field.name, value);
            api = opportunityApi;
        } else if (entityType == EntityType.ReceivableRecord && field.model instanceof ContractPlan) {
            ContractPlan plan = (ContractPlan) field.model;
            if ("stage".equals(field.name)) {
                // Stage must be a whole number from 1 to 30.
                int stage = ScreenTextUtils.toInt(value);
                if (stage <= 0 || stage > 30) {
                    Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Counts the characters before the first dot: "1234567890123.45" has 13 and is
            // rejected, while "123456789012.99" has 12 and passes.
            if ("paidAmount".equals(field.name) && value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
            UpdateReceivableRecordApi recordApi = new UpdateReceivableRecordApi(plan);
            recordApi.updateParams(field.name, value);
            api = recordApi;
        } else if (entityType == EntityType.Contract && field.model instanceof ContractModel) {
            UpdateContractApi contractApi = new UpdateContractApi((ContractModel) field.model);
            if ("discount".equals(field.name) && !TextUtils.isEmpty(value)) {
                // Discount is accepted from 0 to 10 inclusive; an empty value skips this check.
                double discount = Double.parseDouble(value);
                if (discount < 0.0 || discount > 10.0) {
                    Toast.makeText(this, "折扣必须在0—10之间", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if ("totalAmount".equals(field.name) && value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "合同金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
            contractApi.updateParams(field.name, value);
            api = contractApi;
        } else if (entityType == EntityType.ReceivablePlan && field.model instanceof ContractPlan) {
            UpdateContractPlanApi planApi = new UpdateContractPlanApi((ContractPlan) field.model);
            if ("stage".equals(field.name)) {
                int stage = ScreenTextUtils.toInt(value);
                if (stage <= 0 || stage > 30) {
                    Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if ("receivable".equals(field.name) && value.split("\\.")[0].length() > 12) {
                Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return;
            }
            planApi.updateParams(field.name, value);
            api = planApi;
        }

        // On success the screen closes; on failure it stays open with the typed value, so the user
        // can tap update again.
        if (api != null) {
            showLoading();
            new PelvaraHttpResponseHandler(this, api, new PelvaraHttpResponseHandler.SimpleHttpResponseListener() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    finish();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    dismissLoading();
                }
            });
            PelvaraRestClient.execute(api);
        }
    }

    /**
     * Keys must match the getSerializableExtra calls in onCreate; both values travel as
     * Serializable.
     */
    public static Intent createIntent(Context context, CrmEntityField field, EntityType type) {
        Intent intent = new Intent(context, CrmUpdateEntityActivity.class);
        intent.putExtra("field", field);
        intent.putExtra("type", type);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_update_entity);

        TextView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        field = (CrmEntityField)getIntent().getSerializableExtra("field");
        entityType = (EntityType)getIntent().getSerializableExtra("type");

        // Without either extra, the screen stays up with no title, value or update handler, and
        // only back works.
        if (null == field || null == entityType) return;

        TextView titleView = findViewById(R.id.field_desc);
        titleView.setText(field.desc);

        final EditText valueEditText = findViewById(R.id.value);
        valueEditText.setText(field.value);
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = valueEditText.getText().toString().trim();
                if (isValueValid(value)) {
                    updateEntity(value);
                }
            }
        });

        // A negative inputType means plain text. Text fields become multi-line and rely on
        // isValueValid for length, while other input classes also get a LengthFilter, so typing
        // stops at maxLength.
        int type = field.inputType < 0 ? InputType.TYPE_CLASS_TEXT : field.inputType;
        switch (type & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                valueEditText.setInputType(type);
                break;
            default:
                valueEditText.setInputType(type);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.maxLength)});
        }

        // Puts the cursor after the existing value.
        if (!TextUtils.isEmpty(field.value)) {
            valueEditText.setSelection(field.value.length());
        }
	}
}
