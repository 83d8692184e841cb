/*
 * Always dismisses the progress first. A successful response of the pending-audit type hands its
 * JSON to handlePendingAudits; anything else toasts the failure and calls refreshView.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetPendingAuditInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The join requests waiting for a decision, for PendingAuditActivity.
 */
class PendingAuditCallback implements BasicResponse.APIFinishCallback {
    private final PendingAuditActivity activity;

    PendingAuditCallback(PendingAuditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        // Both checks are needed: an ok response of another type would fail the cast, so it takes
        // the failure branch.
        if (ApiResults.ok(response) && response instanceof GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) {
            activity.handlePendingAudits(((GetPendingAuditInfoApi.GetPendingAuditInfoApiResponse) response).mJsonObj);
        } else {
            ApiResults.toastFailure(activity, response);
            activity.refreshView();
        }
    }
}
