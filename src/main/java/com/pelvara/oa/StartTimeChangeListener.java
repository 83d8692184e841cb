package com.pelvara.oa;

import com.pelvara.oa.util.ScreenTextUtils;

/**
 * The date wheel of the start date filter on SearchByTypeActivity: each turn becomes the filter's
 * time and shows in its field.
 */
class StartTimeChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private final SearchByTypeActivity activity;

    StartTimeChangeListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeChanged(String millis) {
        try {
            activity.startTime = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return;
        }
        activity.startTimeInput.setText(ScreenTextUtils.formatTimestamp(millis));
    }
}
