package com.pelvara.oa;

import android.view.View;

/**
 * Closing the date wheel of the start date filter on SearchByTypeActivity: the date shown (now,
 * when the wheel was not turned) becomes the filter's time.
 */
class StartTimeConfirmListener implements View.OnClickListener {
    private final SearchByTypeActivity activity;

    StartTimeConfirmListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.startTime <= 0L) {
            activity.startTime = System.currentTimeMillis();
        }
        activity.hideTimeWheel(v);
    }
}
