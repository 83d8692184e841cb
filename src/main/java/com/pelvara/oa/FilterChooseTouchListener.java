package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookFilterChooseActivity opens the checkable contact search with the
 * current picks (result under request 1002).
 */
class FilterChooseTouchListener implements View.OnTouchListener {
    private final ContactBookFilterChooseActivity activity;

    FilterChooseTouchListener(ContactBookFilterChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchCheckableActivity.launchSelected(activity, activity.getSearchType(), activity.selectedContacts2);
        }
        return true;
    }
}
