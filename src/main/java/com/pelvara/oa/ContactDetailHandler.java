/*
 * Stores the fetched contact on CrmContactActivity, draws it at once through ShowContactTask, and
 * hands it to saveContactInBackground; a failed or empty reply gets a failure toast instead.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.ContactDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The contact shown by CrmContactActivity, from the server: shown and kept.
 */
class ContactDetailHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;

    ContactDetailHandler(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A finishing screen returns before dismissLoading, so its loading view is left as it is.
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (ApiResults.ok(response) && response instanceof ContactDetailApi.GetContactDetailApiResponse
                && ((ContactDetailApi.GetContactDetailApiResponse) response).contact != null) {
            ContactDetailApi.GetContactDetailApiResponse detail = (ContactDetailApi.GetContactDetailApiResponse) response;
            // The model is assigned before the show task runs, so anything that reads
            // activity.contactModel while the contact is drawn sees the new contact.
            activity.contactModel = detail.contact;
            // run() is called directly rather than posted, so the contact is drawn within this
            // callback.
            new ShowContactTask(activity, detail.contact).run();
            activity.saveContactInBackground(detail.contact);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
