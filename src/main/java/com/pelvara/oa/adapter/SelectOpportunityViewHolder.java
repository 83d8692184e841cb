package com.pelvara.oa.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one row of SelectOpportunityAdapter.
 */
public class SelectOpportunityViewHolder {

    public TextView name;
    public TextView customerName;
    public CheckBox checkBox;
}
