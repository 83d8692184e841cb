package com.pelvara.oa;

import android.view.View;

/**
 * Cancel on a form reopened for editing (GeneralApprovalActivity): with anything filled in it asks
 * whether to save; otherwise it closes.
 */
class CancelFromDataClickListener implements View.OnClickListener {
    private final GeneralApprovalActivity activity;

    CancelFromDataClickListener(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.form != null && GeneralApprovalActivity.hasCheckedElement(activity)) {
            GeneralApprovalActivity.showExitDialog(activity);
        } else {
            activity.finish();
        }
    }
}
