/*
 * Plain public fields for the avatar, initial, name and checkbox of one selectable row;
 * ChatSelectClickListener toggles checkBox through it.
 */
package com.pelvara.oa.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of ChatListSelecteAdapter.
 */
public class ChatSelectViewHolder {

    public ImageView avatarView;
    public TextView initialView;
    public TextView nameView;
    public CheckBox checkBox;

    public ChatSelectViewHolder(ChatListSelecteAdapter adapter) {
    }
}
