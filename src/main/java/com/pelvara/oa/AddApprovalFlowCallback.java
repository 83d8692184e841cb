package com.pelvara.oa;

import com.pelvara.oa.net.AddApprovalFlowApi;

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
            // The new flow goes back as "approval_flow" (ApprovalSelectActivity, request 1).
            android.content.Intent data = new android.content.Intent();
            if (response instanceof AddApprovalFlowApi.AddApprovalFlowApiResponse
                    && ((AddApprovalFlowApi.AddApprovalFlowApiResponse) response).mApprovalFlow != null) {
                data.putExtra("approval_flow", ((AddApprovalFlowApi.AddApprovalFlowApiResponse) response).mApprovalFlow);
                activity.setResult(Activity.RESULT_OK, data);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
