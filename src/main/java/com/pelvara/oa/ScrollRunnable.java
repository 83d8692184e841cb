package com.pelvara.oa;

/**
 * Scrolls ContactBookCheckableActivity's strip of picked contacts to show the one just added.
 */
class ScrollRunnable implements Runnable {
    private final ContactBookCheckableActivity activity;
    private final int targetWidth;

    ScrollRunnable(ContactBookCheckableActivity activity, int targetWidth) {
        this.activity = activity;
        this.targetWidth = targetWidth;
    }

    @Override
    public void run() {
        if (activity.selectedScrollView != null) {
            activity.selectedScrollView.smoothScrollTo(targetWidth, 0);
        }
    }
}
