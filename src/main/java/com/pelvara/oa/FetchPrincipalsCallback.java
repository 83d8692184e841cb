package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of a customer's owner and joint follow-up people for JointFllowUpPeopleActivity:
 * they are shown; a failure tells the server's message.
 */
class FetchPrincipalsCallback implements BasicResponse.APIFinishCallback {
    private final JointFllowUpPeopleActivity activity;

    FetchPrincipalsCallback(JointFllowUpPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetFollowUpPeopleApi.GetFollowUpPeopleResponse
                && ((GetFollowUpPeopleApi.GetFollowUpPeopleResponse) response).mPeople != null) {
            activity.customerPrincipal = ((GetFollowUpPeopleApi.GetFollowUpPeopleResponse) response).mPeople;
            activity.ensureCoverLayout();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
