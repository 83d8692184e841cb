package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of "may a customer be created" for the card's unknown company on CrmContactActivity:
 * when the server refuses (the customer exists elsewhere) the "customer exists" line shows.
 */
class CustomerRetentionHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;

    CustomerRetentionHandler(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (response != null && response.status != 0) {
            activity.showCustomerRetention();
        }
    }
}
