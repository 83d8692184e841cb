package com.pelvara.oa;

/**
 * Scrolls InvitationContactBookActivity's strip of picked contacts to show the one just added.
 */
class ScrollToEndRunnable implements Runnable {
    private final InvitationContactBookActivity activity;
    private final int moveLength;

    ScrollToEndRunnable(InvitationContactBookActivity activity, int moveLength) {
        this.activity = activity;
        this.moveLength = moveLength;
    }

    @Override
    public void run() {
        if (activity.scrollView != null) {
            activity.scrollView.smoothScrollTo(moveLength, 0);
        }
    }
}
