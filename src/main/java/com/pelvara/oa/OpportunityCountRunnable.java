package com.pelvara.oa;

/**
 * Shows the number of the customer's opportunities on CustomerDetailActivity (on the main thread).
 */
class OpportunityCountRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final int count;

    OpportunityCountRunnable(CustomerDetailActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.opportunityCountView.setText(String.valueOf(count));
        }
    }
}
