package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

/**
 * The search box of DepartmentNavigationFragmentActivity opens the matching contact search: the
 * checkable one when picking (with the picks, key and single choice), the forwarding one when
 * forwarding a message, else the plain one.
 */
class DepartmentSearchTouchListener implements View.OnTouchListener {
    private final DepartmentNavigationFragmentActivity activity;

    DepartmentSearchTouchListener(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (activity.checkable) {
                ContactBookGlobalSearchCheckableActivity.launchWithKey(activity, 1, activity.selectedContacts,
                        activity.intentKey, activity.singleSelect);
            } else if (activity.forTransmit) {
                ContactBookGlobalSearchTransmitActivity.launchTransmit(activity, 0);
            } else {
                ContactBookGlobalSearchActivity.launch(activity, 0);
            }
        }
        return true;
    }
}
