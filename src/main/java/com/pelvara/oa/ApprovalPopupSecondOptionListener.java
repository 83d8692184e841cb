/*
 * Closes the process popup and nothing more, so the item's approval flow is left unchanged.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;

/**
 * Second choice of the approver's process popup (BaseDetailActivity): cancel.
 */
class ApprovalPopupSecondOptionListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    ApprovalPopupSecondOptionListener(Context context, BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup field may be null, so it is checked before being dismissed.
        if (activity.approvalPopup != null) {
            activity.approvalPopup.dismiss();
        }
    }
}
