package com.pelvara.oa;

/**
 * Shows the number of the customer's follow-up people (the owner and the joint ones) on CustomerDetailActivity (on the main thread).
 */
class UpdateCommentCountRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final int count;

    UpdateCommentCountRunnable(CustomerDetailActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.followUpCountView.setText(String.valueOf(count));
        }
    }
}
