/*
 * Loads one customer by id from the server for the opportunity screen and opens
 * CustomerDetailActivity with it. fetchCustomer shows the loading indicator and sends the request,
 * and the handler routes the answer back to OnRemoteApiFinish. That method hides the indicator
 * and, unless the screen is finishing, starts the detail screen. The server's customer goes in the
 * "customerDetail" extra when the answer is ok and carries one; otherwise the screen's own
 * customer field is sent.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.net.CrmNet.CustomerDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Fetches the opportunity's customer for OpportunityDetailActivity and opens the customer's detail
 * (with its follow-up records); without an answer the customer known to the screen is opened.
 */
class CustomerRequest implements BasicResponse.APIFinishCallback {
    private OpportunityDetailActivity target;

    CustomerRequest(OpportunityDetailActivity activity) {
        this.target = activity;
    }

    /** The screen the result goes to. */
    CustomerRequest attach(OpportunityDetailActivity activity) {
        this.target = activity;
        return this;
    }

    void fetchCustomer(long customerId) {
        target.showLoading();
        CustomerDetailApi api = new CustomerDetailApi(String.valueOf(customerId));
        new PelvaraHttpResponseHandler(target, api, this);
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        target.dismissLoading();
        // A finishing screen must not start another activity, but the indicator is dismissed
        // before this check either way.
        if (target.isFinishing()) {
            return;
        }
        Intent intent = new Intent(target, CustomerDetailActivity.class);
        if (ApiResults.ok(response) && response instanceof CustomerDetailApi.GetCustomerDetailApiResponse
                && ((CustomerDetailApi.GetCustomerDetailApiResponse) response).customerModel != null) {
            intent.putExtra("customerDetail", ((CustomerDetailApi.GetCustomerDetailApiResponse) response).customerModel);
        } else {
            intent.putExtra("customerDetail", target.customer);
        }
        target.startActivity(intent);
    }
}
