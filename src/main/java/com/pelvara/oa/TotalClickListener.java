package com.pelvara.oa;

import android.view.View;

/**
 * The total row of ReimburseCreateActivity (clickable once the options are loaded): adds a
 * reimbursement item.
 */
class TotalClickListener implements View.OnClickListener {
    private final ReimburseCreateActivity activity;

    TotalClickListener(ReimburseCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.options != null) {
            activity.openAddChildActivity();
        }
    }
}
