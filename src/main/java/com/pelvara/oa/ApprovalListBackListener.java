/*
 * Handles a click by ending ApprovalListActivity with finish(), without setting a result.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Back on ApprovalListActivity: closes the screen.
 */
class ApprovalListBackListener implements View.OnClickListener {
    private final ApprovalListActivity activity;

    ApprovalListBackListener(ApprovalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
