package com.pelvara.oa;

import android.view.View;

/**
 * Back on ApprovalSelectActivity: leaves without a choice, handing back the (possibly changed)
 * list of flows.
 */
class BackPressListener implements View.OnClickListener {
    private final ApprovalSelectActivity activity;

    BackPressListener(ApprovalSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
