package com.pelvara.oa.crm.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of CustomerDictAdapter.
 */
class DictViewHolder {
    TextView nameView;
    CheckBox checkBox;
}
