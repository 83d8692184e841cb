package com.pelvara.oa;

import com.google.gson.Gson;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.model.ChatMessage;

/**
 * What ChatMessageActivity does once a message's file is on the server (its id set on the
 * content) or could not get there.
 */
final class ChatSent {
    private ChatSent() {
    }

    /** The content now names the uploaded file: stored and published. */
    static void uploaded(ChatMessageActivity activity, ChatMessage message, String fileId) {
        message.chatContent.id = fileId;
        message.content = new Gson().toJson(message.chatContent);
        MessageDao.getInstance().saveMessage(message, false);
        activity.sendMessage(message);
        activity.addImageUrl(message);
    }

    /** The upload failed: the message shows as failed (it can be sent again). */
    static void failed(ChatMessageActivity activity, ChatMessage message) {
        message.sendStatus = MessageDao.STATUS_FAILED;
        MessageDao.getInstance().updateSendStatus(message.uuid, MessageDao.STATUS_FAILED, null);
        activity.chatAdapter.notifyDataSetChanged();
    }
}
