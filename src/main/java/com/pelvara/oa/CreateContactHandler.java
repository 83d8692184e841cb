/*
 * Handles the server's answer to creating a CRM contact. On success it puts the server's id on the
 * screen's contact, saves that contact locally, marks the screen as changed, tells the contact
 * lists, shows a toast and closes the screen. On failure the screen stays open with the server's
 * message, so the user can try again.
 */
package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.net.CrmNet.CreateContactApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of creating the contact of CrmContactActivity: the contact lists reload and the screen
 * closes with RESULT_OK.
 */
class CreateContactHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;

    CreateContactHandler(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            // The id and the local save need both the create-specific response type and a contact
            // still held by the screen; without them the screen still closes as a success.
            if (response instanceof CreateContactApi.CreateContactResponse && activity.contactModel != null) {
                try {
                    // The server sends the id as text. If it doesn't parse, including when it is
                    // null, the exception skips both setId and the local save.
                    activity.contactModel.setId(Long.parseLong(((CreateContactApi.CreateContactResponse) response).contactId));
                    activity.saveContactInBackground(activity.contactModel);
                } catch (NumberFormatException ignored) {
                }
            }
            // These fields are set before finish(), so they are already changed by the time the
            // screen closes.
            activity.hasModified = true;
            EventBus.getDefault().post(new OnContactListChangedEvent());
            ApiResults.toast(activity, "保存成功");
            activity.setResult(Activity.RESULT_OK);
            activity.editing = false;
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
