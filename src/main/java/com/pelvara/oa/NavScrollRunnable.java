/*
 * When run, scrolls activity.navScroll all the way to the right, to the end of the breadcrumb.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Scrolls DepartmentNavigationFragmentActivity's breadcrumb to its end (the department shown).
 */
class NavScrollRunnable implements Runnable {
    private final DepartmentNavigationFragmentActivity activity;

    NavScrollRunnable(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With a null navScroll, running this does nothing.
        if (activity.navScroll != null) {
            activity.navScroll.fullScroll(View.FOCUS_RIGHT);
        }
    }
}
