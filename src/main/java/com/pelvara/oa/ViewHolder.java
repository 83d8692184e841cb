package com.pelvara.oa;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one result row of SearchByTypeActivity: author rows (name, date, title, content,
 * avatar) or file rows (name, date, size, icon).
 */
class ViewHolder {
    TextView nameView;
    TextView dateView;
    TextView titleView;
    TextView contentView;
    ImageView avatarView;
    TextView fileNameView;
    TextView fileSizeView;
    ImageView fileIconView;
}
