package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts CustomerDetailActivity listens to: "com.pelvara.crm.action.refreshCustomerContacts"
 * recounts the customer's contacts, "com.pelvara.crm_action_refreshLocalCustomers" recounts the
 * opportunities from the synced CRM data.
 */
class RefreshReceiverHolder extends BroadcastReceiver {
    private final CustomerDetailActivity activity;

    RefreshReceiverHolder(CustomerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.pelvara.crm.action.refreshCustomerContacts".equals(intent.getAction())) {
            activity.loadCustomerInfo(activity.customer);
        } else {
            activity.syncCustomer(activity.customer);
        }
    }
}
