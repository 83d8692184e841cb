package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of a contact book screen is a button: lifting the finger opens the contact
 * search of the screen's kind (BaseContactBookActivity.getSearchType()).
 */
class SearchTouchListener implements View.OnTouchListener {
    private final BaseContactBookActivity activity;

    SearchTouchListener(BaseContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchActivity.launch(activity, activity.getSearchType());
        }
        return true;
    }
}
