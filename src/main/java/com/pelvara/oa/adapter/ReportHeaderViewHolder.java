package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of ReportHeaderAdapter.
 */
public class ReportHeaderViewHolder {

    public ImageView avatar;
    public TextView name;
    public ImageView delayedIcon;
}
