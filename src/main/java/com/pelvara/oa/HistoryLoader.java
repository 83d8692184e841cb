package com.pelvara.oa;

import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.model.ChatMessage;

import java.util.List;

/**
 * Reads a page of stored messages of ChatMessageActivity's chat off the UI thread (oldest first)
 * and puts them before the shown ones; a short page means everything stored has been read.
 */
class HistoryLoader extends Thread {
    private final ChatMessageActivity activity;
    private final int startIndex;
    private final int pageSize;

    HistoryLoader(ChatMessageActivity activity, int startIndex, int pageSize) {
        this.activity = activity;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        final List<ChatMessage> page = MessageDao.getInstance().getMessages(activity.targetId, startIndex, pageSize);
        activity.messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (page.size() < pageSize) {
                    activity.historyLoaded = true;
                }
                activity.historyMessages.clear();
                activity.historyMessages.addAll(page);
                for (ChatMessage message : page) {
                    activity.addImageUrl(message);
                }
                activity.onHistoryLoaded();
            }
        });
    }
}
