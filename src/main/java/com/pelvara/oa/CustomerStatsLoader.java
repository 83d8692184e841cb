/*
 * Starts three independent loads for the customer detail header. load runs
 * LoadCustomerInfoRunnable on one new thread and SyncCustomerRunnable.countOpportunities on
 * another. It also requests the customer's contracts, whose answer arrives in OnRemoteApiFinish.
 * The three can finish in any order, and each reports to the screen through its own show method.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetCustomerContractsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Loads the counts of CustomerDetailActivity's header: contacts (from the server), opportunities
 * (from the synced CRM data) and contracts (from the server).
 */
class CustomerStatsLoader implements BasicResponse.APIFinishCallback {
    private CustomerDetailActivity activity;

    CustomerStatsLoader(CustomerDetailActivity activity) {
        this.activity = activity;
    }

    /** The screen the counts go to. */
    CustomerStatsLoader setListener(CustomerDetailActivity activity) {
        this.activity = activity;
        return this;
    }

    void load(final long customerId) {
        new Thread(new LoadCustomerInfoRunnable(activity, activity.customer)).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // showOpportunityCount is called from this background thread, not from the UI
                // thread.
                activity.showOpportunityCount(SyncCustomerRunnable.countOpportunities(customerId));
            }
        }).start();
        GetCustomerContractsApi api = new GetCustomerContractsApi(customerId);
        new PelvaraHttpResponseHandler(activity, api, this);
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A failed or unexpected answer leaves the contract count unchanged; otherwise the count
        // is the size of the returned list.
        if (ApiResults.ok(response) && response instanceof GetCustomerContractsApi.CustomerContractsResponse) {
            activity.showContractCount(((GetCustomerContractsApi.CustomerContractsResponse) response).contracts.size());
        }
    }
}
