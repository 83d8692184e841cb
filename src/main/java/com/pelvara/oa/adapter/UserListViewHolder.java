package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of UserListAdapter.
 */
public class UserListViewHolder {

    public ImageView avatar;
    public TextView name;
}
