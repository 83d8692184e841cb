package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving the profile from MeDetailAcitvity: on success the changed user is stored;
 * otherwise the server's message shows and the stored profile is shown again.
 */
class ProfileSaveResponseHandler implements BasicResponse.APIFinishCallback {
    private final MeDetailAcitvity activity;

    ProfileSaveResponseHandler(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        activity.pendingValue = null;
        if (ApiResults.ok(response)) {
            activity.currentUser.save(activity);
        } else {
            ApiResults.toastFailure(activity, response);
            activity.currentUser = com.pelvara.oa.model.YXUser.currentUser(activity);
            activity.bindUserInfo();
        }
    }
}
