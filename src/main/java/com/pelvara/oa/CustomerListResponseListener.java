package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.CustomerListInResourceApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to a page of customers in a resource for CustomerResourceActivity: the page goes to the
 * screen's handler; a failure tells the server's message.
 */
class CustomerListResponseListener implements BasicResponse.APIFinishCallback {
    private final CustomerResourceActivity activity;

    CustomerListResponseListener(CustomerResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        Object page = null;
        if (ApiResults.ok(response) && response instanceof CustomerListInResourceApi.GetCustomerListResponse) {
            page = ((CustomerListInResourceApi.GetCustomerListResponse) response).customerList;
        } else {
            ApiResults.toastFailure(activity, response);
        }
        activity.handler.obtainMessage(CustomerResourceHandler.MSG_PAGE, page).sendToTarget();
    }
}
