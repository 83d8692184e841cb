package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.YXUser;

/**
 * The process row of a BaseDetailActivity: the owner of an item that is not under review or
 * approved may pick another approval flow (the flows are loaded first, then the picker opens on
 * request 16); the approver of an item under review gets the choice in a popup.
 */
class ProcessClickListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    ProcessClickListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.reimburse == null) {
            return;
        }
        String status = activity.reimburse.getStatus();
        boolean isOwner = YXUser.isCurrentUserId(activity, activity.reimburse.getOwner());
        if ("2".equals(status) && activity.isApprover) {
            BaseDetailActivity.showApprovalPopup(activity);
        } else if (isOwner && activity.canSubmit && !"2".equals(status) && !"4".equals(status)) {
            activity.openFlowsWhenLoaded = true;
            BaseDetailActivity.requestApprovalFlows(activity, activity.reimburse);
        }
    }
}
