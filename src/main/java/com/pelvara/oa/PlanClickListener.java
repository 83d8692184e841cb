package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on CrmPayPlanActivity (debounced): cancel leaves (asking first for a new plan); save checks
 * and creates the plan; the date row opens the date wheel; the owner row opens the owner picker
 * (request 4120); the attach icon offers camera or album; in a plan's detail a tapped field
 * (stage, receivable, description) is edited in place and saved.
 */
class PlanClickListener extends DialogClickListener {
    private final CrmPayPlanActivity activity;

    PlanClickListener(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.top_left) {
            activity.onBackPressed();
        } else if (id == R.id.top_right) {
            if (CrmPayPlanActivity.validateForm(activity)) {
                activity.showDefaultLoading();
                CrmPayPlanActivity.submitNewPlan(activity);
            }
        } else if (id == R.id.paidDateItem) {
            CrmPayPlanActivity.showDatePicker(activity, activity.paidDateItem);
        } else if (id == R.id.ownerItem) {
            activity.startActivityForResult(new Intent(activity, SelectCustomerOwnerActivity.class), 4120);
        } else if (id == R.id.attachment_image) {
            activity.showChooseDialog(0);
        } else if (v instanceof CrmCustomEditText) {
            final CrmCustomEditText field = (CrmCustomEditText) v;
            final String name = field.getParamsField();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            activity.currentEditField = name;
            boolean numeric = !"description".equals(name);
            FieldPrompt.editText(activity, null, field.getContent(), numeric, new FieldPrompt.TextListener() {
                @Override
                public void onText(String text) {
                    if (TextUtils.isEmpty(text) && !"description".equals(name)) {
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("result", text);
                    activity.onActivityResult(4121, Activity.RESULT_OK, data);
                    activity.submitUpdate();
                }
            });
        }
    }
}
