package com.pelvara.oa;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a file row of SearchByFileChooseActivity.
 */
class FileViewHolder {
    TextView nameView;
    TextView dateView;
    TextView sizeView;
    ImageView iconView;
    CheckBox checkBox;
}
