package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of ChatUserAdapter.
 */
public class UserViewHolder {

    public ImageView avatarView;
    public TextView nameView;

    public UserViewHolder(ChatUserAdapter adapter) {
    }
}
