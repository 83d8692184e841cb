package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookGroupAddUserActivity opens the checkable search with the current
 * picks, the group's members shown as already there (result under request 1002).
 */
class AddUserTouchListener implements View.OnTouchListener {
    private final ContactBookGroupAddUserActivity activity;

    AddUserTouchListener(ContactBookGroupAddUserActivity activity) {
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
