/*
 * Stops the progress indicator, then passes the audit-info JSON to
 * AuditRejectedActivity.handleAuditList on success or shows a failure toast otherwise.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetPendingAuditInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The rejected join requests for AuditRejectedActivity.
 */
class AuditListCallback implements BasicResponse.APIFinishCallback {
    private final AuditRejectedActivity activity;

    AuditListCallback(AuditRejectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // This runs before the outcome check, so the spinner stops on success and on failure.
        activity.dismissProgress();
        if (ApiResults.ok(response) && response instanceof GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) {
            AuditRejectedActivity.handleAuditList(activity, ((GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) response).mJsonObj);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
