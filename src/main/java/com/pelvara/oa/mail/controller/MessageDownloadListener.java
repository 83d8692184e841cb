package com.pelvara.oa.mail.controller;

import com.pelvara.oa.mail.mail.Message;

/**
 * Hears how many bytes of an attachment have arrived while a part is fetched.
 */
public abstract class MessageDownloadListener implements MessageRetrievalListener {

    /**
     * The bytes received so far, a running total.
     */
    public abstract void progress(long downloadedSize);

    @Override
    public void messageStarted(String uid, int number, int ofTotal) {
    }

    @Override
    public void messageFinished(Message message, int number, int ofTotal) {
    }

    @Override
    public void messagesFinished(int total) {
    }
}
