package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.CustomerResourceListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the customer resources (public pools) for CustomerResourceActivity: they fill
 * the filter menu and the first page of all pools is loaded; a failure tells the server's message.
 */
class CustomerResourceListResponseListener implements BasicResponse.APIFinishCallback {
    private final CustomerResourceActivity activity;

    CustomerResourceListResponseListener(CustomerResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response) && response instanceof CustomerResourceListApi.GetCustomerResourceResponse) {
            CustomerResourceActivity.populateFilter(activity,
                    ((CustomerResourceListApi.GetCustomerResourceResponse) response).customerResourceList);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
