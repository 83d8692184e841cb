package com.pelvara.oa;

import android.view.View;

/**
 * "下一步" of a form reopened for editing on GeneralApprovalActivity: checks the form, uploads its
 * new pictures and saves the change.
 */
class NextStepFromDataClickListener implements View.OnClickListener {
    private final GeneralApprovalActivity activity;

    NextStepFromDataClickListener(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GeneralApprovalActivity.checkAndSubmit(activity);
    }
}
