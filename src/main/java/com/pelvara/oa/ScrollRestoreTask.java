package com.pelvara.oa;

/**
 * Puts UserContactDetailActivity's header back where it was before the screen was recreated.
 */
class ScrollRestoreTask implements Runnable {
    private final UserContactDetailActivity activity;
    private final int scrollY;

    ScrollRestoreTask(UserContactDetailActivity activity, int scrollY) {
        this.activity = activity;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        activity.scrollableLayout.scrollTo(0, scrollY);
    }
}
