package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.OpportunityDictApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the opportunity dictionaries (sales stages, levels) for
 * CreateOpportunityActivity: they are taken over (off the UI thread).
 */
class OpportunityDictCallback implements BasicResponse.APIFinishCallback {
    private final CreateOpportunityActivity activity;

    OpportunityDictCallback(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response) && response instanceof OpportunityDictApi.OpportunityDictResponse) {
            activity.handleDictResponse((OpportunityDictApi.OpportunityDictResponse) response);
        }
    }
}
