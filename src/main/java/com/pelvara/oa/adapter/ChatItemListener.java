package com.pelvara.oa.adapter;

import com.pelvara.oa.model.ChatMessage;

/**
 * What the chat screen does for the rows of ChatDetailAdapter.
 */
public interface ChatItemListener {

    void openImage(String url);

    void resendMessage(ChatMessage message);

    void insertAtMention(String name);

    void clearUnreadBanner();
}
