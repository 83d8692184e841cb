/*
 * Handles a tap on a preview's expand button by hiding the button, recording the row as expanded
 * and asking the preview text to expand. When expandText returns false and the message is unread,
 * the message is marked read, SEEN is set locally and through the controller, and the list is
 * redrawn.
 */
package com.pelvara.oa.mail.fragments;

import android.view.View;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;

class ExpandClickListener implements View.OnClickListener {

    final MessageListAdapter adapter;
    final MessageListFragment$MessageViewHolder holder;
    final MessageInfoHolder messageInfo;

    ExpandClickListener(MessageListAdapter adapter,
                        MessageListFragment$MessageViewHolder holder, MessageInfoHolder messageInfo){
        this.adapter = adapter;
        this.holder = holder;
        this.messageInfo = messageInfo;
    }

    @Override
    public void onClick(View v) {
        holder.expandButton.setVisibility(View.GONE);
        holder.hasExpanded = true;
        if (!holder.previewTextView.expandText() && !messageInfo.read){
            messageInfo.read = true;
            try {
                messageInfo.message.setFlag(Flag.SEEN, true);
                adapter.fragment.mController.setFlag(new Message[]{ messageInfo.message }, Flag.SEEN, true);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            // Read is also set on the entry the adapter currently holds for this message, which
            // can be a different object from the one captured at bind time.
            adapter.fragment.mAdapter.getMessageInfoHolder(messageInfo.message).read = true;
            adapter.fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
