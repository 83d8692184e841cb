/*
 * Keeps the four customer fields as they were before the card edit. Success announces the change,
 * and failure writes those values back onto customerModel.
 */
package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of updating the customer from the card on CrmContactActivity: on failure the customer
 * gets its previous fax, address, web and zip code back.
 */
class UpdateCustomerHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;
    /**
     * These are the values to roll back to on failure; any that are null are written back as null.
     */
    private final String oldFax, oldAddress, oldUrl, oldZipcode;

    UpdateCustomerHandler(CrmContactActivity activity, String oldFax, String oldAddress, String oldUrl, String oldZipcode) {
        this.activity = activity;
        this.oldFax = oldFax;
        this.oldAddress = oldAddress;
        this.oldUrl = oldUrl;
        this.oldZipcode = oldZipcode;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            // Other customer screens listening for OnMyCustomerChangedEvent learn of the update.
            EventBus.getDefault().post(new OnMyCustomerChangedEvent());
            ApiResults.toast(activity, "客户信息已更新");
        } else {
            // Without a customerModel there is nothing to roll back, and only the failure message
            // shows.
            if (activity.customerModel != null) {
                activity.customerModel.setFax(oldFax);
                activity.customerModel.setAddress(oldAddress);
                activity.customerModel.setUrl(oldUrl);
                activity.customerModel.setZipcode(oldZipcode);
            }
            ApiResults.toastFailure(activity, response);
        }
    }
}
