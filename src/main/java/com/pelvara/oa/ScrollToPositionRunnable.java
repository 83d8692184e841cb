/*
 * Captures an x offset and, when run, smooth-scrolls the activity's selectedScroll horizontally to
 * it with y fixed at 0.
 */
package com.pelvara.oa;

/**
 * Scrolls DepartmentNavigationFragmentActivity's strip of picked entries to the one just added.
 */
class ScrollToPositionRunnable implements Runnable {
    private final DepartmentNavigationFragmentActivity activity;
    private final int position;

    ScrollToPositionRunnable(DepartmentNavigationFragmentActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // The view is read when the task runs, so a strip that is still null then makes the run do
        // nothing.
        if (activity.selectedScroll != null) {
            activity.selectedScroll.smoothScrollTo(position, 0);
        }
    }
}
