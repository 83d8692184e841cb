package com.pelvara.oa;

import android.view.View;

/**
 * Closing the date wheel of the end date filter on SearchByTypeActivity: the date shown (now,
 * when the wheel was not turned) becomes the filter's time.
 */
class EndTimeConfirmListener implements View.OnClickListener {
    private final SearchByTypeActivity activity;

    EndTimeConfirmListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.endTime <= 0L) {
            activity.endTime = System.currentTimeMillis();
        }
        activity.hideTimeWheel(v);
    }
}
