package com.pelvara.oa.crm.dialog;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one cell of the likers grid.
 */
class LikerViewHolder {
    final LikesDialog likesDialog;
    ImageView avatarView;
    TextView nameView;

    LikerViewHolder(LikesDialog likesDialog) {
        this.likesDialog = likesDialog;
    }
}
