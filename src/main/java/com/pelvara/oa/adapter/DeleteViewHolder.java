/*
 * Holds references to the views of one delete-list row, including its checkbox, so a recycled row
 * skips repeated lookups; it has no logic.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderDeleteAdapter.
 */
public class DeleteViewHolder {

    public CheckBox checkBox;
    public TextView extraTextView;
    public ImageView avatarView;
    public ImageView iconView;
    public TextView subtitleView;
    public View dividerView;
    public TextView titleView;
}
