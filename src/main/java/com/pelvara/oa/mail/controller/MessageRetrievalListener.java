package com.pelvara.oa.mail.controller;

import com.pelvara.oa.mail.mail.Message;

/**
 * Hears the messages of a listing or fetch one by one.
 */
public interface MessageRetrievalListener {
    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);

    /**
     * Called after the last message, with their number.
     */
    void messagesFinished(int total);
}
