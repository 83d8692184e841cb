package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of SubDepAdatapter or SubDepCheckAbleAdatpter; each row type fills only its
 * own fields.
 */
public class SubDepViewHolder {

    public CheckBox checkBox;
    public TextView initialView;
    public View divider;
    public View extraView;
    public TextView orgNameView;
    public TextView organizationNumberView;
    public TextView prefixTextView;
    public ImageView avatarView;
    public TextView statusTextView;
    public TextView suffixTextView;
    public ImageView adminIconView;
    public ImageView roleIconView;
    public TextView jobTitleView;
    public TextView contactNameView;
    public TextView managerTextView;
}
