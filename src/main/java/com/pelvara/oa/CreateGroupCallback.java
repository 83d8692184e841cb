/*
 * Handles the answer to creating a group chat. The screen's in-progress flag is cleared on every
 * answer, and nothing more happens if the screen is already closing. On success a broadcast asks
 * for the contacts to refresh, the new group's chat opens under the name the user typed, and the
 * picker closes with result 200.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.net.CreateGroupApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of creating a group chat on ContactBookCreateGroupActivity: the new group's chat opens
 * (the contact book refreshes its groups) and the picker closes.
 */
class CreateGroupCallback implements BasicResponse.APIFinishCallback {
    private final ContactBookCreateGroupActivity activity;
    private final String groupName;

    CreateGroupCallback(ContactBookCreateGroupActivity activity, String groupName) {
        this.activity = activity;
        this.groupName = groupName;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // This runs before the finishing check, so the flag is reset even when the answer comes
        // too late to show.
        activity.creating = false;
        if (activity.isFinishing()) {
            return;
        }
        // A success whose group model is null is shown as a failure, because the group id is
        // needed to open the chat.
        if (ApiResults.ok(response) && response instanceof CreateGroupApi.CreateGroupApiResponse
                && ((CreateGroupApi.CreateGroupApiResponse) response).createGroupModel != null) {
            String groupId = ((CreateGroupApi.CreateGroupApiResponse) response).createGroupModel.groupId;
            activity.sendBroadcast(new Intent("com.pelvara.oa.action.refreshcontactsLOCAL"));
            Intent intent = new Intent(activity, ChatMessageActivity.class);
            intent.putExtra("to_id", groupId);
            // The title is trimmed here. groupName itself keeps whatever spaces the caller passed
            // in.
            intent.putExtra("chat_title", groupName.trim());
            intent.putExtra("type", "1");
            intent.putExtra("new_chat", true);
            activity.startActivity(intent);
            // 200 is a custom result code that the caller reads from onActivityResult.
            activity.setResult(200);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
