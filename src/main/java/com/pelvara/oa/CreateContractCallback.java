package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.crm.event.OnContractListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating a contract on CrmContractActivity: on success the contract lists are told
 * and the screen closes with RESULT_OK; otherwise the server's message shows.
 */
class CreateContractCallback implements BasicResponse.APIFinishCallback {
    private final CrmContractActivity activity;

    CreateContractCallback(CrmContractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnContractListChangedEvent());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
