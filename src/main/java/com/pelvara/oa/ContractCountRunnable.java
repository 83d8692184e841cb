package com.pelvara.oa;

/**
 * Shows the number of the customer's contracts on CustomerDetailActivity (on the main thread).
 */
class ContractCountRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final int count;

    ContractCountRunnable(CustomerDetailActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.contractCountView.setText(String.valueOf(count));
        }
    }
}
