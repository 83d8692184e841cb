/*
 * Runs on a background thread and fetches one customer's contacts with a blocking request. The
 * outcome goes to ShowSpecialContactActivity's handler as a message, so the list is handled on
 * that handler's thread.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi;
import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

/**
 * Fetches a customer's contacts off the UI thread for ShowSpecialContactActivity and hands them
 * to its handler (1001 with the list, 1002 on failure).
 */
class CustomerContactsTask implements Runnable {
    private final ShowSpecialContactActivity activity;
    private final CustomerModel customer;

    CustomerContactsTask(ShowSpecialContactActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void run() {
        // A null customer falls back to the activity's. If both are null, getId() throws inside
        // the try, so the response stays null and failure (1002) is sent.
        CustomerModel target = customer != null ? customer : activity.customer;
        BasicResponse response = null;
        try {
            // executeSync blocks until the server answers, so this must not run on the UI thread.
            response = new PelvaraSyncRestClient().executeSync(new CustomerAllContactsApi(String.valueOf(target.getId())));
        } catch (RuntimeException e) {
            // A failed request leaves response null and is reported as 1002, not rethrown.
            e.printStackTrace();
        }
        if (ApiResults.ok(response) && response instanceof CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) {
            activity.handler.obtainMessage(1001, ((CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) response).list).sendToTarget();
        } else {
            activity.handler.sendEmptyMessage(1002);
        }
    }
}
