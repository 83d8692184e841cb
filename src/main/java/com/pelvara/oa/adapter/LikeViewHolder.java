/*
 * Plain holder whose four public views the owning adapter fills and reads when it binds a like
 * row.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of NotificationLikeAdapter.
 */
public class LikeViewHolder {

    public ImageView avatarView;
    public TextView titleView;
    public TextView timeView;
    public TextView descView;

    public LikeViewHolder(NotificationLikeAdapter adapter) {
    }
}
