/*
 * Re-reads the screen's current customer by id from CustomerManager and, when one is found, posts
 * a CustomerShowRunnable to the UI thread so the form shows the fresh copy.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Reads CrmCustomerActivity's customer again from the locally known ones and shows it.
 */
class CustomerReloadRunnable implements Runnable {
    private final CrmCustomerActivity activity;

    CustomerReloadRunnable(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a current customer there is no id to look up.
        if (activity.customer == null) {
            return;
        }
        CustomerModel fresh = CustomerManager.getInstance().getCustomer(activity.customer.getId());
        // A customer the manager does not know leaves the form as it is.
        if (fresh != null) {
            activity.runOnUiThread(new CustomerShowRunnable(activity, fresh));
        }
    }
}
