package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookCheckableActivity opens the checkable contact search with the
 * current selection (and event key; single choice when the screen is single-select). The
 * selection comes back under request 1002.
 */
class CheckableSearchTouchListener implements View.OnTouchListener {
    private final ContactBookCheckableActivity activity;

    CheckableSearchTouchListener(ContactBookCheckableActivity activity) {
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
