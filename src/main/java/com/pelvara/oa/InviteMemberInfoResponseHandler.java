/*
 * Stores the invite share settings and the invite count from the server's answer on
 * InviteMembersActivity_new, then shows the pending count.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.InviteMemberApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The invitation texts and join request counts for InviteMembersActivity_new: kept for the share
 * buttons, the pending count shown.
 */
class InviteMemberInfoResponseHandler implements BasicResponse.APIFinishCallback {
    private final InviteMembersActivity_new activity;

    InviteMemberInfoResponseHandler(InviteMembersActivity_new activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A closed screen ignores the answer.
        if (activity.isFinishing()) {
            return;
        }
        // A failure, another response type or a missing setting is dropped without a message, and
        // the earlier values are kept.
        if (ApiResults.ok(response) && response instanceof InviteMemberApi.InviteMemberResponse
                && ((InviteMemberApi.InviteMemberResponse) response).setting != null) {
            InviteMemberApi.InviteMemberResponse info = (InviteMemberApi.InviteMemberResponse) response;
            activity.shareInfo = info.setting.inviteShare;
            activity.inviteCount = info.setting.inviteCount;
            InviteMembersActivity_new.showPendingCount(activity);
        }
    }
}
