/*
 * A click reads the message's chatContent text, looks for one of two fixed phrases in it, and
 * starts the matching screen from the adapter's mContext.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.InviteMembersActivity;
import com.pelvara.oa.PendingAuditActivity;
import com.pelvara.oa.model.ChatMessage;

/**
 * The underlined assistant text opens the join requests to review or the invite screen.
 */
public class LinkClickListener implements View.OnClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;

    public LinkClickListener(ChatDetailAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        String text = message.chatContent.text;
        // The phrases are matched as substrings, in this order. Text holding both phrases opens
        // only the review screen, and text holding neither does nothing.
        if (text.contains("点击此处进行审核")) {
            adapter.mContext.startActivity(new Intent(adapter.mContext, PendingAuditActivity.class));
        } else if (text.contains("邀请你的同事")) {
            adapter.mContext.startActivity(new Intent(adapter.mContext, InviteMembersActivity.class));
        }
    }
}
