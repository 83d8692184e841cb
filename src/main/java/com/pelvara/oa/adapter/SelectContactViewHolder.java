package com.pelvara.oa.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of SelectContactAdapter.
 */
public class SelectContactViewHolder {

    public TextView name;
    public TextView detail;
    public CheckBox checkBox;
}
