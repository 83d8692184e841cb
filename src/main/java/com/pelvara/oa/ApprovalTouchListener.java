package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of ContactBookApprovalSingleActivity opens the one-tap contact search, without
 * the people the screen leaves out.
 */
class ApprovalTouchListener implements View.OnTouchListener {
    private final ContactBookApprovalSingleActivity activity;

    ApprovalTouchListener(ContactBookApprovalSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ContactBookGlobalSearchSingleClickActivity.launchByKeyFilters(activity, 1, activity.intentKey, activity.filterKeywords);
        }
        return true;
    }
}
