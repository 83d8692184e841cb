/*
 * Handles the server's copy of the customer: it is shown on the screen, then saved locally. On a
 * failure the screen keeps what it already shows and only a toast appears.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.CustomerDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The customer of CrmCustomerActivity from the server: shown and kept locally.
 */
class CustomerDetailCallback implements BasicResponse.APIFinishCallback {
    private final CrmCustomerActivity activity;

    CustomerDetailCallback(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A screen that is closing gets nothing, not even dismissLoading, so no view is touched
        // after finish.
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (ApiResults.ok(response) && response instanceof CustomerDetailApi.GetCustomerDetailApiResponse
                && ((CustomerDetailApi.GetCustomerDetailApiResponse) response).customerModel != null) {
            CustomerDetailApi.GetCustomerDetailApiResponse detail = (CustomerDetailApi.GetCustomerDetailApiResponse) response;
            // run() is called directly, so the customer is drawn on this callback's thread, before
            // the save starts.
            new CustomerShowRunnable(activity, detail.customerModel).run();
            CrmCustomerActivity.saveCustomerInBackground(activity, detail.customerModel);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
