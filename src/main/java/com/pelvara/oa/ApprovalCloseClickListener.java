package com.pelvara.oa;

import android.view.View;

/**
 * The close icon of a BaseDetailActivity: leaves as the back key does (a new item is discarded).
 */
class ApprovalCloseClickListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    ApprovalCloseClickListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
