package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * "添加审批流程" on ApprovalSelectActivity: opens the new flow screen for the same type; the new flow
 * comes back on request 1.
 */
class AddFlowClickListener implements View.OnClickListener {
    private final ApprovalSelectActivity activity;

    AddFlowClickListener(ApprovalSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddApprovalFlowActivity.class);
        intent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.startActivityForResult(intent, 1);
    }
}
