package com.pelvara.oa;

import android.view.View;

/**
 * Back on GeneralApprovalActivity when its form could not be loaded: closes the screen.
 */
class ErrorBackClickListener implements View.OnClickListener {
    private final GeneralApprovalActivity activity;

    ErrorBackClickListener(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
