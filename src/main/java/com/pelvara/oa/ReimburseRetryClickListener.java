package com.pelvara.oa;

import android.view.View;

/**
 * The "retry" action of a BaseDetailActivity opened without submit rights: asks whether to submit
 * the item again (or keep it as a draft).
 */
class ReimburseRetryClickListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    ReimburseRetryClickListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.reimburse != null) {
            BaseDetailActivity.confirmSubmit(activity);
        }
    }
}
