package com.pelvara.oa;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to pinning a group chat from ChatGroupInfoActivity: on success the chat keeps the setting
 * locally; otherwise the switch goes back and the server's message shows.
 */
class EditPinnedResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;
    private final boolean pinned;

    EditPinnedResponseHandler(ChatGroupInfoActivity activity, Boolean pinned) {
        this.activity = activity;
        this.pinned = pinned != null && pinned;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            if (activity.chatData != null) {
                activity.chatData.pinned = pinned;
                ChatDataManager.getInstance().updateSettings(activity.groupId, pinned, activity.chatData.notify);
            }
        } else {
            ApiResults.toastFailure(activity, response);
            ChatEditPinnedResponseHandler.revert(activity.pinSwitch, !pinned, new PinChangeListener(activity));
        }
    }
}
