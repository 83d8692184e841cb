/*
 * Dispatches taps on CrmContractActivity by view id through DialogClickListener's logic hook. Save
 * validates the form, reads it, gathers image paths and attachments, and uploads before creating
 * the contract. The customer, opportunity, date and signer rows open their pickers or the date
 * wheel. Pay type and free-text field answers go through the activity's own onActivityResult, so
 * they share the result handling that picker screens use.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on CrmContractActivity (debounced): the left button leaves (asking first for a new
 * contract); save checks and creates the contract; the customer and opportunity rows open their
 * pickers (requests 4100, 4122); the date rows open the date wheel; the signer row opens the
 * contact picker (request 4123); the pay type offers its names (as request 4124 would answer); in
 * a contract's info a tapped text field is edited in place and saved.
 */
class ContractClickListener extends DialogClickListener {
    private final CrmContractActivity activity;

    ContractClickListener(CrmContractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.crm_title_left_edit_btn) {
            activity.onBackPressed();
        } else if (id == R.id.crm_title_right_save_btn) {
            // Reading, path gathering and upload happen only after verifyInputs passes.
            if (CrmContractActivity.verifyInputs(activity)) {
                CrmContractActivity.readInputs(activity);
                // Clearing before addAll makes imagePaths mirror the list view's current paths,
                // with no entries left from an earlier save attempt.
                activity.imagePaths.clear();
                activity.imagePaths.addAll(activity.listView.getPathList());
                activity.contract.newAttachments = activity.chooseFileList;
                CrmContractActivity.uploadAndCreate(activity);
            }
        } else if (id == R.id.crm_contract_customer_view) {
            // A sticky customer can't be changed, so a tap on its row is ignored.
            if (!activity.customerSticky) {
                CrmContractActivity.selectCustomer(activity);
            }
        } else if (id == R.id.crm_contract_opportunity_view) {
            CrmContractActivity.selectOpportunity(activity);
        } else if (id == R.id.crm_contract_signed_date_view || id == R.id.crm_contract_start_date_view
                || id == R.id.crm_contract_end_date_view) {
            CrmContractActivity.showDateTimePicker(activity, (com.pelvara.oa.crm.view.CrmCustomSelectItemView) v);
        } else if (id == R.id.crm_contract_signed_person_view) {
            activity.startActivityForResult(new Intent(activity, SelectSignedContactActivity.class), 4123);
        } else if (id == R.id.crm_contract_pay_type_view) {
            // The chosen index is fed in as request 4124 with result code 20, just as a picker
            // screen returning "select" would be.
            FieldPrompt.choose(activity, null, activity.payTypes, activity.contract.payType,
                    new FieldPrompt.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            Intent data = new Intent();
                            data.putExtra("select", which);
                            activity.onActivityResult(4124, 20, data);
                        }
                    });
        } else if (v instanceof CrmCustomEditText) {
            final CrmCustomEditText field = (CrmCustomEditText) v;
            final String name = field.getParamsField();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // editingField holds the field's name before the prompt opens, so the 4121 result
            // handling knows which field the answer belongs to.
            activity.editingField = name;
            boolean numeric = "totalAmount".equals(name) || "discount".equals(name);
            // The discount field's "无折扣" placeholder is edited as empty text; totalAmount and
            // discount get a numeric prompt.
            String value = "discount".equals(name) && "无折扣".equals(field.getContent()) ? "" : field.getContent();
            FieldPrompt.editText(activity, null, value, numeric, new FieldPrompt.TextListener() {
                @Override
                public void onText(String text) {
                    // An empty answer is dropped for name and totalAmount, while other fields can
                    // be cleared. Accepted text goes in as request 4121 with RESULT_OK, and then
                    // the contract is sent for update.
                    if (TextUtils.isEmpty(text) && ("name".equals(name) || "totalAmount".equals(name))) {
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("result", text);
                    activity.onActivityResult(4121, Activity.RESULT_OK, data);
                    CrmContractActivity.requestUpdate(activity, activity.contract);
                }
            });
        }
    }
}
