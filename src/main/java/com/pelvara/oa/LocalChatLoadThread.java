package com.pelvara.oa;

import com.pelvara.oa.chat.ChatDataManager;

/**
 * Reads the chats of ChatListActivity from the local store off the UI thread and hands them to
 * the screen's handler.
 */
class LocalChatLoadThread extends Thread {
    private final ChatListActivity activity;

    LocalChatLoadThread(ChatListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.obtainMessage(ChatListHandler.MSG_CHATS, ChatDataManager.getInstance().getAllChatData())
                .sendToTarget();
    }
}
