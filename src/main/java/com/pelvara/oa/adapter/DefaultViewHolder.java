/*
 * Plain holder of view references for one row, kept so a recycled row can reuse its views without
 * fresh lookups. It has no logic and no constructor work; every field is public and starts as
 * null. Any field the current layout does not set stays null, so code reading a field must allow
 * for that.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderDefaultAdapter, PinnedHeaderGroupAdapter or
 * PinnedHeaderSelectOneAdapter; each layout fills only its own fields.
 */
public class DefaultViewHolder {

    public TextView extraTextView;
    public ImageView avatarView;
    public View dividerView;
    public TextView statusView;
    public TextView letterView;
    public TextView jobTitleView;
    public ImageView rootIconView;
    public ImageView roleIconView;
    public TextView titleView;
    public ImageView iconView;
    public View lineView;
    public TextView initialView;
    public TextView nameText;
    public ImageView avatarImage;
    public View divider;
    public TextView statusText;
    public TextView avatarText;
    public TextView jobTitleText;
    public ImageView positionImage;
    public ImageView employeeImage;
    public TextView headerText;
}
