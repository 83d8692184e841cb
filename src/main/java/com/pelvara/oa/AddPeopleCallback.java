package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.AddFollowUpPeopleApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to adding joint follow-up people on JointFllowUpPeopleActivity: the added people join
 * the grid; a failure tells the server's message.
 */
class AddPeopleCallback implements BasicResponse.APIFinishCallback {
    private final JointFllowUpPeopleActivity activity;

    AddPeopleCallback(JointFllowUpPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response) && response instanceof AddFollowUpPeopleApi.AddFollowUpPeopleResponse) {
            JointFllowUpPeopleActivity.appendFollowUpUsers(activity,
                    ((AddFollowUpPeopleApi.AddFollowUpPeopleResponse) response).mPrincipalIds);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
