/*
 * Sends a blocking request for all contacts of the given customer. On an ok reply of the expected
 * type, it replaces activity.contacts while holding a lock on that list and reports the number of
 * contacts through showContactCount.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi;
import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

/**
 * Off the UI thread, fetches the contacts of the customer of CustomerDetailActivity and shows how
 * many there are.
 */
class LoadCustomerInfoRunnable implements Runnable {
    private final CustomerDetailActivity activity;
    private final CustomerModel customer;

    LoadCustomerInfoRunnable(CustomerDetailActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void run() {
        // executeSync waits for the reply, so this has to run off the main thread.
        BasicResponse response = new PelvaraSyncRestClient()
                .executeSync(new CustomerAllContactsApi(String.valueOf(customer.getId())));
        // A failed reply, or a reply of another type, leaves the list and the count as they were.
        if (ApiResults.ok(response) && response instanceof CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) {
            CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse list =
                    (CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) response;
            // The lock is on the list itself, so code that also synchronizes on activity.contacts
            // never sees it half replaced.
            synchronized (activity.contacts) {
                activity.contacts.clear();
                activity.contacts.addAll(list.list);
            }
            activity.showContactCount(list.list.size());
        }
    }
}
