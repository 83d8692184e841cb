package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to deleting a flow from ApprovalSelectActivity: the row is already gone; a failure tells
 * the server's message.
 */
class DeleteFlowCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalSelectActivity activity;

    DeleteFlowCallback(ApprovalSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
        }
    }
}
