package com.pelvara.oa;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one department row of ChooseParentOrgActivity: indent, level icon, name and (when
 * picking several) a checkbox.
 */
class DepViewHolder {
    TextView nameView;
    TextView retractView;
    ImageView levelIcon;
    CheckBox checkBox;

    DepViewHolder(ChooseParentOrgActivity activity) {
    }
}
