package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to whether the user may create another customer (CustomerListActivity): if so the new
 * customer form opens; otherwise the server's message (for example the customer limit) shows.
 */
class RetentionCallback implements BasicResponse.APIFinishCallback {
    private final CustomerListActivity activity;

    RetentionCallback(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            activity.startActivity(CrmCustomerActivity.newIntent(activity));
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
