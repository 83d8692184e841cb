package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of GroupBookActivity opens the one-tap contact search; the pick comes back as a
 * ContactsSelectedEvent tagged GroupBookActivity.TAG.
 */
class GroupBookSearchTouchListener implements View.OnTouchListener {
    private final GroupBookActivity activity;

    GroupBookSearchTouchListener(GroupBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchSingleClickActivity.launchByKey(activity, 1, GroupBookActivity.TAG);
        }
        return true;
    }
}
