package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookSelectOneActivity opens the one-tap contact search (the pick comes
 * back as result 1, or as a ContactsSelectedEvent with the screen's key).
 */
class SelectOneTouchListener implements View.OnTouchListener {
    private final ContactBookSelectOneActivity activity;

    SelectOneTouchListener(ContactBookSelectOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchSingleClickActivity.launchByKey(activity, activity.getSearchType(), activity.intentKey);
        }
        return true;
    }
}
