/*
 * Opens the chat screen for a tapped conversation, passing its target id, target type, title and
 * unread count as extras, then marks the conversation read in memory and hides the row's unread
 * badge.
 */
package com.pelvara.oa.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ChatMessageActivity;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * A tap on a conversation opens it with its unread count; the row's badge is cleared.
 */
public class ChatItemClickListener implements View.OnClickListener {

    private final ChatListAdapter adapter;
    private final ChatData chat;
    private final ChatListViewHolder holder;

    public ChatItemClickListener(ChatListAdapter adapter, ChatData chat, ChatListViewHolder holder) {
        this.adapter = adapter;
        this.chat = chat;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.mContext, ChatMessageActivity.class);
        intent.putExtra("to_id", chat.targetId);
        intent.putExtra("type", chat.targetType);
        intent.putExtra("chat_title", chat.fullname);
        // The unread text is turned into an int here, before the lines below reset it to "0", so
        // the chat screen still receives the old count.
        intent.putExtra("unread", ScreenTextUtils.toInt(chat.unread));
        adapter.mContext.startActivity(intent);
        // This reset changes only the in-memory conversation; nothing in this listener saves it.
        chat.unread = "0";
        chat.atMe = false;
        holder.unreadView.setVisibility(View.GONE);
    }
}
