package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ChatTransmitContactBookActivity opens the checkable contact search with the
 * current picks (result under request 1002).
 */
class ContactTouchListener implements View.OnTouchListener {
    private final ChatTransmitContactBookActivity activity;

    ContactTouchListener(ChatTransmitContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchCheckableActivity.launchWithKey(activity, activity.getSearchType(),
                    activity.selectedContacts2, activity.eventKey, activity.isSingleSelect());
        }
        return true;
    }
}
