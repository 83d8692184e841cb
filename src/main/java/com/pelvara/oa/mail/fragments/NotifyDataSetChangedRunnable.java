/*
 * Tells the list adapter its data changed; it is posted to the UI thread after a message is loaded
 * for viewing.
 */
package com.pelvara.oa.mail.fragments;

class NotifyDataSetChangedRunnable implements Runnable {

    final MessageListAdapterListener listener;

    NotifyDataSetChangedRunnable(MessageListAdapterListener o) {
        this.listener = o;
    }

    @Override
    public void run() {
        listener.adapter.fragment.mAdapter.notifyDataSetChanged();
    }
}
