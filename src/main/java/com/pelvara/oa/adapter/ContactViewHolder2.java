package com.pelvara.oa.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of SelectContactAdapter.
 */
public class ContactViewHolder2 {

    public TextView name;
    public TextView detail;
    public CheckBox checkBox;
}
