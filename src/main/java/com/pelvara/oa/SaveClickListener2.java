package com.pelvara.oa;

import android.view.View;

/**
 * Back on ApprovalListActivity: closes the screen.
 */
class SaveClickListener2 implements View.OnClickListener {
    private final ApprovalListActivity activity;

    SaveClickListener2(ApprovalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
