package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "确定" of the leave question on CrmPayPlanActivity: the new plan is dropped and the screen closes.
 */
class ConfirmExitListener2 extends DialogClickListener {
    private final CrmPayPlanActivity activity;

    ConfirmExitListener2(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.finish();
    }
}
