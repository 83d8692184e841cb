package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookCreateGroupActivity opens the checkable contact search with the
 * current picks and the existing members (the picks come back under request 1002).
 */
class CreateGroupTouchListener implements View.OnTouchListener {
    private final ContactBookCreateGroupActivity activity;

    CreateGroupTouchListener(ContactBookCreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchCheckableActivity.launchWithExisting(activity, activity.selectedContacts2, activity.existContacts);
        }
        return true;
    }
}
