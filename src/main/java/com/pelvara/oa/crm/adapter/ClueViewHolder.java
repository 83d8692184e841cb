package com.pelvara.oa.crm.adapter;

import android.widget.TextView;

/**
 * Views of one row of ClueAdapter.
 */
class ClueViewHolder {
    TextView name;
    TextView industry;
    TextView contact;
    TextView phone;
}
