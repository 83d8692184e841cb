/*
 * Redraws the message list on the UI thread once message uids have been rewritten.
 */
package com.pelvara.oa.mail.fragments;

class NotifyRunnable implements Runnable {

    final MessageListAdapterListener listener;

    NotifyRunnable(MessageListAdapterListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        listener.adapter.fragment.mAdapter.notifyDataSetChanged();
    }
}
