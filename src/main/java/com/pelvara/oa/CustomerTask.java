/*
 * Refreshes CrmContactActivity's selected customer by id from CustomerManager on the calling
 * thread. It then switches to the UI thread to store the customer and show its name in both the
 * select item and the warn item.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Reads CrmContactActivity's customer again from the customer store (off the UI thread) and shows
 * its name.
 */
class CustomerTask implements Runnable {
    private final CrmContactActivity activity;

    CustomerTask(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.customerModel == null) {
            return;
        }
        final CustomerModel fresh = CustomerManager.getInstance().getCustomer(activity.customerModel.getId());
        // An id the manager no longer knows leaves the screen's customer and rows as they were.
        if (fresh == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.customerModel = fresh;
                activity.customerSelectItem.setContent(fresh.getName());
                activity.customerWarnItem.setContent(fresh.getName());
            }
        });
    }
}
