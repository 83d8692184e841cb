/*
 * A holder with public fields and no logic. Whatever builds the row sets these fields directly,
 * and each stays null until it is set.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderAddUserAdapter.
 */
public class AddUserViewHolder {

    public CheckBox checkBox;
    public TextView mobileText;
    public ImageView avatar;
    public ImageView selectedIcon;
    public TextView tagText;
    public View divider;
    public TextView statusBadge;
    public TextView avatarLetter;
    public TextView jobTitleText;
    public ImageView roleIcon;
    public ImageView extraIcon;
    public TextView titleText;
}
