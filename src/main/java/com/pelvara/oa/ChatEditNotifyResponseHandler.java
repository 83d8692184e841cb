package com.pelvara.oa;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to changing a one-to-one chat's notifications from ChatInfoActivity: on success the chat
 * keeps the setting locally; otherwise the switch goes back and the server's message shows.
 */
class ChatEditNotifyResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatInfoActivity activity;
    private final boolean notify;

    ChatEditNotifyResponseHandler(ChatInfoActivity activity, Boolean notify) {
        this.activity = activity;
        this.notify = notify != null && notify;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            if (activity.chatData != null) {
                activity.chatData.notify = notify;
                ChatDataManager.getInstance().updateSettings(activity.chatUserId, activity.chatData.pinned, notify);
            }
        } else {
            ApiResults.toastFailure(activity, response);
            ChatEditPinnedResponseHandler.revert(activity.notifySwitch, notify, new ChatNotifyChangeListener(activity));
        }
    }
}
