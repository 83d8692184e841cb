/*
 * Plain public fields for the checkbox, icon, line, initial and title of one checkable row; it has
 * no behaviour of its own.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderGroupCheckableAdapter.
 */
public class CheckableGroupItemViewHolder {

    public CheckBox checkBox;
    public ImageView iconView;
    public View lineView;
    public TextView initialView;
    public TextView titleView;
}
