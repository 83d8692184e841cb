/*
 * Handles the server's reply with a customer's contacts. It writes straight into
 * ShowSpecialContactActivity's contacts list, adapter and empty view.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The contacts of ShowSpecialContactActivity's customer: replace the list, show the empty view
 * when there are none.
 */
class AllContactsCallback implements BasicResponse.APIFinishCallback {
    private final ShowSpecialContactActivity activity;

    AllContactsCallback(ShowSpecialContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A screen that is already closing is left alone, so nothing is drawn or toasted after it
        // goes.
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (ApiResults.ok(response) && response instanceof CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) {
            // Clearing before adding makes a repeated load replace the earlier contacts instead of
            // appending to them.
            activity.contacts.clear();
            activity.contacts.addAll(((CustomerAllContactsApi$GetAllContactsForACustomerInfoApiResponse) response).list);
            activity.contactAdapter.notifyDataSetChanged();
        } else {
            ApiResults.toastFailure(activity, response);
        }
        // This also runs on failure. A failed first load with no contacts still shows the empty
        // view, while a failed reload keeps the old list visible.
        activity.emptyLayout.setVisibility(activity.contacts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }
}
