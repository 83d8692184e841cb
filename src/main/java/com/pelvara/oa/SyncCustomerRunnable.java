/*
 * Refreshes CustomerManager's data on the calling thread, then counts the opportunities whose
 * customer id matches the detail screen's customer. The count is passed to the activity, so this
 * runs off the UI thread.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * Off the UI thread, syncs the CRM data and shows how many opportunities the customer of
 * CustomerDetailActivity has.
 */
class SyncCustomerRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final CustomerModel customer;

    SyncCustomerRunnable(CustomerDetailActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void run() {
        // The refresh must finish before counting, or the count would come from the old data.
        CustomerManager.getInstance().refreshSync();
        activity.showOpportunityCount(countOpportunities(customer.getId()));
    }

    /**
     * Scans every opportunity; a customer with no matching opportunity gives 0.
     */
    static int countOpportunities(long customerId) {
        int count = 0;
        for (OpportunityModel opportunity : CustomerManager.getInstance().getOpportunities()) {
            if (opportunity.getCustomerId() == customerId) {
                count++;
            }
        }
        return count;
    }
}
