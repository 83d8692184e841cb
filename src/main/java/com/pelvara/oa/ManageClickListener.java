package com.pelvara.oa;

import android.view.View;

/**
 * "管理" / "保存" on ApprovalSelectActivity: switches between choosing a flow and deleting custom
 * ones.
 */
class ManageClickListener implements View.OnClickListener {
    private final ApprovalSelectActivity activity;

    ManageClickListener(ApprovalSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleEditMode();
    }
}
