package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "确定" of the leave question on CrmPayPlanActivity: the new plan is dropped and the screen closes.
 */
class PayPlanConfirmExitListener extends DialogClickListener {
    private final CrmPayPlanActivity activity;

    PayPlanConfirmExitListener(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.finish();
    }
}
