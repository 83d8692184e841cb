/*
 * Plain public fields for the six views of one row, with no behaviour of its own; whatever builds
 * the row decides which fields get set.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelvara.uicomp.widget.switchbutton.view.SwitchButton;

/**
 * Views of one row of PinnedHeaderBlockAdapter.
 */
public class BlockViewHolder {

    public ImageView avatarView;
    public TextView subtitleView;
    public TextView statusView;
    public View dividerView;
    public SwitchButton switchButton;
    public TextView titleView;
}
