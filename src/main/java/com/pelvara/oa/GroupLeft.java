package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * After the user left or dissolved a group (ChatGroupInfoActivity): the chat and its messages
 * leave the phone, the chat pages close ("com.pelvara.oa.action.finishchatpage") and the chat list
 * reloads.
 */
final class GroupLeft {
    private GroupLeft() {
    }

    static void handle(ChatGroupInfoActivity activity, BasicResponse response) {
        activity.dismissProgress();
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        ChatDataManager.getInstance().deleteChatData(activity.groupId);
        MessageDao.getInstance().deleteMessages(activity.groupId);
        activity.sendBroadcast(new Intent("com.pelvara.oa.action.finishchatpage"));
        activity.sendBroadcast(new Intent(ChatDataManager.ACTION_REFRESH_CHAT_LIST));
        activity.finish();
    }
}
