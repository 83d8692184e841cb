/*
 * Ends the invitation send of InvitationContactBookActivity: the progress closes; on success a
 * toast shows and the screen finishes with RESULT_OK for its caller, and on failure a failure
 * toast shows and the screen stays open.
 */
package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of sending the invitations of InvitationContactBookActivity: on success the screen says
 * so and closes.
 */
class InviteResponseHandler implements BasicResponse.APIFinishCallback {
    private final InvitationContactBookActivity activity;

    InviteResponseHandler(InvitationContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            ApiResults.toast(activity, ApiResults.message(response, "邀请已发送"));
            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
