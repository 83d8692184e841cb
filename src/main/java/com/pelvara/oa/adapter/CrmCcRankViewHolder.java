/*
 * Plain public fields for the rank icon, text and badge, avatar, name, department and count of one
 * ranking row.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of CrmCcRankAdapter.
 */
public class CrmCcRankViewHolder {

    public ImageView rankIcon;
    public TextView rankText;
    public ImageView rankBadge;
    public ImageView avatarView;
    public TextView nameText;
    public TextView departmentText;
    public TextView countText;
}
