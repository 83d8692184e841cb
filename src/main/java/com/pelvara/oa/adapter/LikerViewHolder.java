package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of LikerAdapter.
 */
public class LikerViewHolder {

    public ImageView avatarView;
    public TextView nameView;
}
