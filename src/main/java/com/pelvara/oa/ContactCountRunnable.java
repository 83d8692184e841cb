package com.pelvara.oa;

/**
 * Shows the number of the customer's contacts on CustomerDetailActivity (on the main thread).
 */
class ContactCountRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final int count;

    ContactCountRunnable(CustomerDetailActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.contactCountView.setText(String.valueOf(count));
        }
    }
}
