/*
 * Plain public fields for the eight views of one conversation row, from avatar and unread badge to
 * time; ChatItemClickListener hides unreadView through it.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of ChatListAdapter.
 */
public class ChatListViewHolder {

    public ImageView avatarView;
    public TextView initialView;
    public ImageView notifyIcon;
    public TextView unreadView;
    public TextView nameView;
    public TextView contentView;
    public TextView statusView;
    public TextView timeView;

    public ChatListViewHolder(ChatListAdapter adapter) {
    }
}
