/*
 * Runs after the pin request finishes, and the progress dialog closes in both cases. On success it
 * writes the flag to the activity's chat and to ChatDataManager, keeping the current notify flag.
 * On failure it shows the error and flips the switch back.
 */
package com.pelvara.oa;

import android.widget.CompoundButton;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to pinning a one-to-one chat from ChatInfoActivity: on success the chat keeps the setting
 * locally; otherwise the switch goes back and the server's message shows.
 */
class ChatEditPinnedResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatInfoActivity activity;
    private final boolean pinned;

    ChatEditPinnedResponseHandler(ChatInfoActivity activity, Boolean pinned) {
        this.activity = activity;
        // A null Boolean counts as unpinned.
        this.pinned = pinned != null && pinned;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            if (activity.chatData != null) {
                activity.chatData.pinned = pinned;
                ChatDataManager.getInstance().updateSettings(activity.chatUserId, pinned, activity.chatData.notify);
            }
        } else {
            ApiResults.toastFailure(activity, response);
            // The switch goes back to its value before the request, which is the opposite of the
            // requested one.
            revert(activity.pinSwitch, !pinned, new ChatPinChangeListener(activity));
        }
    }

    /**
     * The listener is detached while the state is set, so the rollback does not fire
     * onCheckedChanged and send another request. The given listener is attached again afterward.
     */
    static void revert(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
}
