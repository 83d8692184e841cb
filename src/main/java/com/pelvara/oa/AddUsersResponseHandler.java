package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to adding people to a group from ChatGroupInfoActivity: on success the group is loaded
 * again; otherwise the server's message shows.
 */
class AddUsersResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;

    AddUsersResponseHandler(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.loadGroupInfo();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
