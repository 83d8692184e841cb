/*
 * Handles the server's answer to creating a CRM customer. A failure shows the server's message and
 * returns early, so the screen stays in edit mode and the user can retry. On success the customer
 * takes the server's id and is saved locally, the customer lists are told, editing ends, and the
 * customer goes back to the caller.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.net.CrmNet.CreateCustomerApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of creating CrmCustomerActivity's customer: it gets its id, is kept locally, the lists
 * reload, and the screen closes handing the customer back as "selectedCustomer" (RESULT_OK).
 */
class CreateCustomerCallback implements BasicResponse.APIFinishCallback {
    private final CrmCustomerActivity activity;

    CreateCustomerCallback(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        if (response instanceof CreateCustomerApi.CreateCustomerResponse) {
            try {
                // If the id text doesn't parse, the customer keeps its old id, -1 for an unsaved
                // one (see CustomerClickListener). Unlike the contact case, the local save below
                // still runs.
                activity.customer.setId(Long.parseLong(((CreateCustomerApi.CreateCustomerResponse) response).customerId));
            } catch (NumberFormatException ignored) {
            }
        }
        CrmCustomerActivity.saveCustomerInBackground(activity, activity.customer);
        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
        activity.editing = false;
        Intent data = new Intent();
        // The caller gets the same object that was just saved, now carrying the server id when it
        // parsed.
        data.putExtra("selectedCustomer", activity.customer);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
