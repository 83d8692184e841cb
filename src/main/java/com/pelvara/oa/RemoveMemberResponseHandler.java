package com.pelvara.oa;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to removing a member from a group on ChatGroupInfoActivity: on success the member leaves
 * the grid; otherwise the server's message shows.
 */
class RemoveMemberResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;
    private final User member;

    RemoveMemberResponseHandler(ChatGroupInfoActivity activity, User member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.members.remove(member);
            activity.memberTitle.setText("群资料(" + activity.members.size() + "人)");
            activity.memberAdapter.setUserList(activity.members);
            activity.memberAdapter.notifyDataSetChanged();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
