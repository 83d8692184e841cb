package com.pelvara.oa;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to removing a joint follow-up person on JointFllowUpPeopleActivity: on success the person
 * leaves the grid; otherwise the server's message shows.
 */
class DeleteUserCallback implements BasicResponse.APIFinishCallback {
    private final JointFllowUpPeopleActivity activity;
    private final User user;

    DeleteUserCallback(JointFllowUpPeopleActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            if (activity.adapter.getUserList() != null) {
                activity.adapter.getUserList().remove(user);
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateTitleCount();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
