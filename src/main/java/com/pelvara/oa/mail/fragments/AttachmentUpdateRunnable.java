/*
 * Swaps a new attachment list into one message's list entry and redraws the list; the listener's
 * attachment-update callback posts this to the UI thread.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.mail.Message;

import java.util.List;

class AttachmentUpdateRunnable implements Runnable {

    final MessageListAdapterListener listener;

    final Message message;
    final List attachments;

    AttachmentUpdateRunnable(MessageListAdapterListener o, Message message, List attachments) {
        this.listener = o;
        this.message = message;
        this.attachments = attachments;
    }

    @Override
    public void run() {
        MessageInfoHolder m = listener.adapter.fragment.mAdapter.getMessageInfoHolder(message);
        if (m != null){
            // If the entry is gone by the time this runs, nothing changes. Otherwise the old list
            // is emptied before the reference is replaced.
            m.attachments.clear();
            m.attachments = attachments;
            listener.adapter.fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
