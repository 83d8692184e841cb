package com.pelvara.oa.crm.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of CustomerListAdapter.
 */
class CustomerViewHolder {
    TextView nameView;
    ImageView actionView;
    TextView statusView;
    TextView dateView;
}
