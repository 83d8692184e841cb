/*
 * Stops the progress indicator first, then sends the audit-info JSON to
 * HasAuditPassedActivity.showAuditResult on success, or shows a failure toast otherwise.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetPendingAuditInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The accepted join requests for HasAuditPassedActivity.
 */
class AuditPassedResponseHandler implements BasicResponse.APIFinishCallback {
    private final HasAuditPassedActivity activity;

    AuditPassedResponseHandler(HasAuditPassedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        // A response of any other type is handled like a failed call.
        if (ApiResults.ok(response) && response instanceof GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) {
            HasAuditPassedActivity.showAuditResult(activity, ((GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) response).mJsonObj);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
