/*
 * Holds the avatar, initial and name views of one group row for reuse; the constructor ignores its
 * adapter.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of ChatGroupListAdapter.
 */
public class GroupItemHolder {

    public ImageView avatarView;
    public TextView initialView;
    public TextView nameView;

    public GroupItemHolder(ChatGroupListAdapter adapter) {
    }
}
