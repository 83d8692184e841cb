package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to changing the approval flow of a BaseDetailActivity item on the server: on success the
 * item takes the flow and the lists are told on leaving; otherwise the server's message shows.
 */
class ResetApprovalFlowResponseCallback implements BasicResponse.APIFinishCallback {
    private final BaseDetailActivity activity;
    private final String processId;

    ResetApprovalFlowResponseCallback(BaseDetailActivity activity, String processId) {
        this.activity = activity;
        this.processId = processId;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            activity.reimburse.setProcessId(processId);
            activity.refreshProcessView();
            activity.dataChanged = true;
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
