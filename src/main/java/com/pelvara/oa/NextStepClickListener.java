package com.pelvara.oa;

import android.view.View;

/**
 * "下一步" of a new form on GeneralApprovalActivity: checks the form, uploads its pictures and
 * submits it.
 */
class NextStepClickListener implements View.OnClickListener {
    private final GeneralApprovalActivity activity;

    NextStepClickListener(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GeneralApprovalActivity.checkAndSubmit(activity);
    }
}
