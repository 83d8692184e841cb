package com.pelvara.oa;

import android.content.Context;
import android.view.View;

/**
 * First choice of the approver's process popup (BaseDetailActivity): pick another approval flow;
 * the flows are loaded and the picker opens.
 */
class ApprovalPopupFirstOptionListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    ApprovalPopupFirstOptionListener(Context context, BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.approvalPopup != null) {
            activity.approvalPopup.dismiss();
        }
        activity.openFlowsWhenLoaded = true;
        BaseDetailActivity.requestApprovalFlows(activity, activity.reimburse);
    }
}
