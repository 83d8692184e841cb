/*
 * Does not use the detail payload itself. On a successful reply that carries a contact it only
 * posts an OnContactListChangedEvent on the default EventBus, so screens subscribed to that event
 * can reload their contact lists.
 */
package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.net.CrmNet.ContactDetailApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Details of a contact SelectContactActivity just linked: when they arrive the contact lists
 * reload.
 */
class ContactDetailCallback implements BasicResponse.APIFinishCallback {
    private final SelectContactActivity activity;

    ContactDetailCallback(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response) && response instanceof ContactDetailApi.GetContactDetailApiResponse
                && ((ContactDetailApi.GetContactDetailApiResponse) response).contact != null) {
            // A failed reply or one with a null contact posts nothing and shows no message.
            EventBus.getDefault().post(new OnContactListChangedEvent());
        }
    }
}
