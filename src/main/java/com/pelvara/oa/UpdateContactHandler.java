/*
 * Ends the loading state first. On success it runs a fixed sequence of updates; on failure it only
 * shows the server's message and leaves the editing state as it was.
 */
package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving the edited contact of CrmContactActivity: the screen leaves editing, the
 * contact lists reload and the caller gets RESULT_OK.
 */
class UpdateContactHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;

    UpdateContactHandler(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            activity.editing = false;
            activity.setFieldsEditable();
            // hasModified records that this screen changed the contact.
            activity.hasModified = true;
            // The saved contactModel is also stored locally in the background.
            activity.saveContactInBackground(activity.contactModel);
            EventBus.getDefault().post(new OnContactListChangedEvent());
            // RESULT_OK is set only here, so a failed save leaves the result unchanged.
            activity.setResult(Activity.RESULT_OK);
            ApiResults.toast(activity, "保存成功");
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
