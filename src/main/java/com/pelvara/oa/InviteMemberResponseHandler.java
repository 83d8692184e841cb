package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of inviting one phone number (InviteMembersActivity): success is told and the number
 * field empties.
 */
class InviteMemberResponseHandler implements BasicResponse.APIFinishCallback {
    private final InviteMembersActivity activity;

    InviteMemberResponseHandler(InviteMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            ApiResults.toast(activity, ApiResults.message(response, "邀请已发送"));
            activity.etNumInput.setText("");
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
