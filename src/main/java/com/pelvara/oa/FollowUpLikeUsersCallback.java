/*
 * Fills likeUsers on CrmFollowUpActivity with the fetched users and shows the likes dialog, or
 * toasts the failure.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetCrmLikeUserApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of who liked a follow-up record (CrmFollowUpActivity): they are listed in the
 * likes dialog.
 */
class FollowUpLikeUsersCallback implements BasicResponse.APIFinishCallback {
    private final CrmFollowUpActivity activity;

    FollowUpLikeUsersCallback(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // The loading dialog closes first, even when the screen is finishing and the answer is
        // then dropped.
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetCrmLikeUserApi.GetLikeUsersResponse) {
            // Clearing before adding keeps repeat taps from stacking the same users twice in the
            // dialog.
            activity.likeUsers.clear();
            activity.likeUsers.addAll(((GetCrmLikeUserApi.GetLikeUsersResponse) response).userList);
            CrmFollowUpActivity.showLikesDialog(activity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
