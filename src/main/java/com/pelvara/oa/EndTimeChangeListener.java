package com.pelvara.oa;

import com.pelvara.oa.util.ScreenTextUtils;

/**
 * The date wheel of the end date filter on SearchByTypeActivity: each turn becomes the filter's
 * time and shows in its field.
 */
class EndTimeChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private final SearchByTypeActivity activity;

    EndTimeChangeListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeChanged(String millis) {
        try {
            activity.endTime = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return;
        }
        activity.endTimeInput.setText(ScreenTextUtils.formatTimestamp(millis));
    }
}
