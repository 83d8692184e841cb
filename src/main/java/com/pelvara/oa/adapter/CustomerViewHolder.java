package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of CustomerResourceListAdapter.
 */
public class CustomerViewHolder {

    public TextView name;
    public TextView updateTime;
    public ImageView avatarView;
}
