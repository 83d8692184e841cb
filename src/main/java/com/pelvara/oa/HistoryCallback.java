/*
 * Handles the server's answer to a request for older messages in ChatMessageActivity: a returned
 * page is saved through MessageDao, becomes the activity's historyMessages and has its image URLs
 * registered, and onHistoryLoaded then merges it into the view.
 */
package com.pelvara.oa;

import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.net.ChatMessageHistoryApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * Answer to GET of older messages from the server for ChatMessageActivity: they are stored and put
 * before the shown ones.
 */
class HistoryCallback implements BasicResponse.APIFinishCallback {
    private final ChatMessageActivity activity;

    HistoryCallback(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Cleared before anything else so another history request can start, even when the screen
        // is closing.
        activity.isRequesting = false;
        if (activity.isFinishing()) {
            return;
        }
        // Emptied first so onHistoryLoaded sees only this answer; after a failure or an empty page
        // it gets an empty list.
        activity.historyMessages.clear();
        if (ApiResults.ok(response) && response instanceof ChatMessageHistoryApi.GetChatMessageResponse) {
            ChatMessageHistoryApi.ChatMessagesData data = ((ChatMessageHistoryApi.GetChatMessageResponse) response).chatMessagesData;
            List<ChatMessage> list = data == null ? null : data.chatList;
            if (list != null && !list.isEmpty()) {
                // Stored locally before display, so these messages can later be read back from
                // MessageDao.
                MessageDao.getInstance().saveMessages(list);
                activity.historyMessages.addAll(list);
                for (ChatMessage message : list) {
                    activity.addImageUrl(message);
                }
            }
        } else {
            // Reached when the answer failed or is not a chat message history response.
            ApiResults.toastFailure(activity, response);
        }
        activity.onHistoryLoaded();
    }
}
