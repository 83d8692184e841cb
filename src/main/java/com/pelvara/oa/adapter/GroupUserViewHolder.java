/*
 * Holds the avatar, name, remove icon and role view of one member cell for reuse; the constructor
 * stores nothing.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of GroupUserAdapter.
 */
public class GroupUserViewHolder {

    public ImageView avatar;
    public TextView nameText;
    public ImageView removeIcon;
    public View roleView;

    public GroupUserViewHolder(GroupUserAdapter adapter) {
    }
}
