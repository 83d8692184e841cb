package com.pelvara.oa.adapter;

import android.widget.ImageView;

/**
 * Views of one row of EmoteAdapter.
 */
public class EmoteViewHolder {

    public ImageView iconView;

    public EmoteViewHolder(EmoteAdapter adapter) {
    }
}
