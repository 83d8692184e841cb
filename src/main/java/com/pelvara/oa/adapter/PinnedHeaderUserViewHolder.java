/*
 * Plain holder for a user row: name, avatar image and text, status, divider and section header
 * views, all filled by the adapter.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of PinnedHeaderUserAdapter.
 */
public class PinnedHeaderUserViewHolder {

    public TextView nameText;
    public ImageView avatarImage;
    public View divider;
    public TextView statusText;
    public TextView avatarText;
    public TextView headerText;
}
