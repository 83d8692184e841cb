/*
 * Plain holder for one report picker row: checkbox, name, avatar image and text, status image and
 * text, member count, job title, divider and section header.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderReportAdapter.
 */
public class ReportViewHolder {

    public CheckBox selectCheckBox;
    public TextView nameText;
    public ImageView avatarImage;
    public ImageView statusImage;
    public TextView memberCountText;
    public View divider;
    public TextView statusText;
    public TextView avatarText;
    public TextView jobTitleText;
    public TextView headerText;
}
