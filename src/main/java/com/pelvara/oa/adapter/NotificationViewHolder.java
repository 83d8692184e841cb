/*
 * Plain holder for the avatar, unread, title, time, description, at and divider views of one
 * notification row; the adapter fills them.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of NotificationListAdapter.
 */
public class NotificationViewHolder {

    public ImageView avatarView;
    public TextView unreadView;
    public TextView titleView;
    public TextView timeView;
    public TextView descView;
    public TextView atView;
    public View dividerView;

    public NotificationViewHolder(NotificationListAdapter adapter) {
    }
}
