/*
 * Fills ChatGroupInfoActivity from the group-info answer. The name text gets the group's full
 * name. Each member id is looked up through UserModel before the member title count and the
 * adapter are refreshed.
 */
package com.pelvara.oa;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.GetGroupInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of a group for ChatGroupInfoActivity: its name and members are shown.
 */
class GroupInfoResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;

    GroupInfoResponseHandler(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        // A failed call, an unexpected response type or null data each toast the failure and leave
        // the screen as it was.
        if (!ApiResults.ok(response) || !(response instanceof GetGroupInfoApi.GetGroupInfoApiResponse)
                || ((GetGroupInfoApi.GetGroupInfoApiResponse) response).getGroupInfoData == null) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        GetGroupInfoApi.GetGroupInfoData data = ((GetGroupInfoApi.GetGroupInfoApiResponse) response).getGroupInfoData;
        if (data.fullname != null) {
            activity.groupNameText.setText(data.fullname);
        }
        activity.members.clear();
        if (data.userIds != null) {
            for (String id : data.userIds) {
                // Ids with no matching user are skipped, so the title counts only resolved
                // members; five ids with one unknown show "群资料(4人)".
                User user = UserModel.getInstance(activity).queryUserByUserId(id);
                if (user != null) {
                    activity.members.add(user);
                }
            }
        }
        activity.memberTitle.setText("群资料(" + activity.members.size() + "人)");
        activity.memberAdapter.setUserList(activity.members);
        activity.memberAdapter.notifyDataSetChanged();
    }
}
