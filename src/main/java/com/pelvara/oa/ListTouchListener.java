package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the results of SearchByTypeActivity puts the keyboard away; the list still scrolls.
 */
class ListTouchListener implements View.OnTouchListener {
    private final SearchByTypeActivity activity;

    ListTouchListener(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.hideKeyboard(v);
        }
        return false;
    }
}
