package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the customer's follow-up people from CustomerDetailActivity: the joint
 * follow-up screen opens with them (request 4108); a failure tells the server's message.
 */
class FollowUpPeopleCallback implements BasicResponse.APIFinishCallback {
    private final CustomerDetailActivity activity;
    private final long customerId;

    FollowUpPeopleCallback(CustomerDetailActivity activity, long customerId) {
        this.activity = activity;
        this.customerId = customerId;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetFollowUpPeopleApi.GetFollowUpPeopleResponse) {
            activity.principal = ((GetFollowUpPeopleApi.GetFollowUpPeopleResponse) response).mPeople;
            activity.startActivityForResult(
                    JointFllowUpPeopleActivity.createIntent(activity, customerId, activity.principal), 4108);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
