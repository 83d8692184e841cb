/*
 * Holds the checkbox, phone, status, line, selected and title views of one invite row so a
 * recycled row reuses them.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderInviteAdapter.
 */
public class InviteItemViewHolder {

    public CheckBox checkBox;
    public TextView phoneView;
    public TextView statusView;
    public View lineView;
    public ImageView selectedView;
    public TextView titleView;
}
