package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the dimmed area below the filter panel of SearchByTypeActivity closes the panel.
 */
class DismissTouchListener implements View.OnTouchListener {
    private final SearchByTypeActivity activity;

    DismissTouchListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.filterPanel.setVisibility(View.GONE);
            activity.hideTimeWheel(v);
        }
        return true;
    }
}
