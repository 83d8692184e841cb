package com.pelvara.oa;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to changing a group chat's notifications from ChatGroupInfoActivity: on success the chat
 * keeps the setting locally; otherwise the switch goes back and the server's message shows.
 */
class EditNotifyResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;
    private final boolean notify;

    EditNotifyResponseHandler(ChatGroupInfoActivity activity, Boolean notify) {
        this.activity = activity;
        this.notify = notify != null && notify;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            if (activity.chatData != null) {
                activity.chatData.notify = notify;
                ChatDataManager.getInstance().updateSettings(activity.groupId, activity.chatData.pinned, notify);
            }
        } else {
            ApiResults.toastFailure(activity, response);
            ChatEditPinnedResponseHandler.revert(activity.notifySwitch, notify, new NotifyChangeListener(activity));
        }
    }
}
