/*
 * Reads from the customer cache off the UI thread, then changes the list and adapter only through
 * runOnUiThread.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, reads the customers SelectCustomerActivity offers (by its "flag": see
 * CustomerManager.getCustomersByType) from the local customer cache, then shows them.
 */
class CustomerLoader implements Runnable {
    private final SelectCustomerActivity activity;

    CustomerLoader(SelectCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The new list is a copy, so the UI-thread step gets a fixed snapshot of the cache's list.
        final List<CustomerModel> loaded = new ArrayList<CustomerModel>(
                CustomerManager.getInstance().getCustomersByType(activity.flag));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This skips the update when the screen closed during the read.
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissLoading();
                // Clearing and refilling the same list keeps the object the adapter already holds.
                activity.customers.clear();
                activity.customers.addAll(loaded);
                activity.adapter.updatelistview(activity.customers);
                // The empty view shows only when the cache returned no customers.
                activity.emptyView.setVisibility(loaded.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        });
    }
}
