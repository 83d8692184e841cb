package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to deleting an opportunity from OpportunityActivity: on success it leaves the list;
 * otherwise the server's message shows.
 */
class OpportunityDeleteCallback implements BasicResponse.APIFinishCallback {
    private final OpportunityActivity activity;
    private final long opportunityId;

    OpportunityDeleteCallback(OpportunityActivity activity, long opportunityId) {
        this.activity = activity;
        this.opportunityId = opportunityId;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            activity.deleteLocalOpportunity(opportunityId);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
