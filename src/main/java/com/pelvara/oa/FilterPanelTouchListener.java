package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The filter panel of SearchByTypeActivity keeps its touches, so they do not reach the list
 * below.
 */
class FilterPanelTouchListener implements View.OnTouchListener {
    FilterPanelTouchListener(SearchByTypeActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
