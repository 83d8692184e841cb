package com.pelvara.oa;

import com.pelvara.oa.model.ChatMessage;

import java.util.List;

/**
 * Publishes the file messages of ChatMessageActivity (the files are already on the server) off
 * the UI thread.
 */
class FileSendTask extends Thread {
    private final ChatMessageActivity activity;
    private final List<ChatMessage> messages;

    FileSendTask(ChatMessageActivity activity, List<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void run() {
        for (ChatMessage message : messages) {
            activity.sendMessage(message);
        }
    }
}
