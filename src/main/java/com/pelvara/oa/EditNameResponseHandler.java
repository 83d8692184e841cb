/*
 * Finishes a group rename once the server answers. A failure only shows the server's message. On
 * success the new name goes to the activity's name field and title text, and to the stored Groups
 * row for the activity's groupId, saved back through insertGroups as a one-item list under the
 * current user. It also goes to the activity's chat data when there is any. A chat list refresh
 * broadcast then goes out.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;

/**
 * Answer to renaming a group on ChatGroupInfoActivity: on success the name shows, the stored group
 * takes it and the chat list reloads; otherwise the server's message shows.
 */
class EditNameResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;
    private final String name;

    EditNameResponseHandler(ChatGroupInfoActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        activity.name = name;
        activity.groupNameText.setText(name);
        // A group missing from local storage is skipped, not created; the chat data update and the
        // broadcast still run.
        Groups group = GroupModel.getInstance(activity).queryById(activity.groupId);
        if (group != null) {
            group.setFullname(name);
            ArrayList<Groups> list = new ArrayList<Groups>();
            list.add(group);
            GroupModel.getInstance(activity).insertGroups(list, AppSettings.getUserId(activity));
        }
        if (activity.chatData != null) {
            activity.chatData.fullname = name;
            ChatDataManager.getInstance().saveChatData(activity.chatData);
        }
        activity.sendBroadcast(new Intent(ChatDataManager.ACTION_REFRESH_CHAT_LIST));
    }
}
