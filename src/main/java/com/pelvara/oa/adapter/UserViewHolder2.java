package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderUserAdapter.
 */
public class UserViewHolder2 {

    public TextView nameText;
    public ImageView avatarImage;
    public View divider;
    public TextView statusText;
    public TextView avatarText;
    public TextView headerText;
}
