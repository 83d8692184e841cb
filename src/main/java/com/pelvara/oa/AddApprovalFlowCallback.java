package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving a new approval flow (AddApprovalFlowActivity): on success the screen closes
 * with RESULT_OK so the flow list reloads.
 */
class AddApprovalFlowCallback implements BasicResponse.APIFinishCallback {
    private final AddApprovalFlowActivity activity;

    AddApprovalFlowCallback(AddApprovalFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
