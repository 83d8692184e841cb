/*
 * Plain field holder for the avatar, name and check-mark views; the caller assigns each field
 * after construction.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of SelectUserAdapter.
 */
public class SelectUserViewHolder {

    public ImageView avatarView;
    public TextView nameView;
    public ImageView checkView;

    public SelectUserViewHolder(SelectUserAdapter adapter) {
    }
}
