package com.pelvara.oa.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of SelectCustomerAdapter.
 */
public class SelectCustomerViewHolder {

    public TextView name;
    public CheckBox checkBox;
    public TextView status;
}
