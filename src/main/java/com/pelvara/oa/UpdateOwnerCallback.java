package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Answer to changing a customer's owner on JointFllowUpPeopleActivity: on success the owner and
 * people are loaded again; otherwise the server's message shows.
 */
class UpdateOwnerCallback implements BasicResponse.APIFinishCallback {
    private final JointFllowUpPeopleActivity activity;

    UpdateOwnerCallback(JointFllowUpPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            activity.showLoading();
            GetFollowUpPeopleApi api = new GetFollowUpPeopleApi(Long.toString(activity.customerId));
            new PelvaraHttpResponseHandler(activity, api, new FetchPrincipalsCallback(activity));
            PelvaraRestClient.execute(api);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
