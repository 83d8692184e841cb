package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderAdapter (contacts) or ContactPinnedHeaderAdapter (CRM
 * contacts); each layout fills only its own fields.
 */
public class ContactViewHolder {

    public CheckBox checkBox;
    public TextView mobileText;
    public TextView tagText;
    public View divider;
    public ImageView selectedIcon;
    public ImageView avatar;
    public TextView statusBadge;
    public TextView avatarLetter;
    public ImageView roleIcon;
    public TextView titleText;
    public TextView nameView;
    public TextView titleView;
    public LinearLayout contactLayout;
    public TextView sectionView;
}
