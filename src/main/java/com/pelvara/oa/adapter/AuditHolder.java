package com.pelvara.oa.adapter;

import android.widget.TextView;

/**
 * Views of one row of AuditResultAdapter.
 */
public class AuditHolder {

    public TextView nameView;
    public TextView jobTitleView;
    public TextView timeView;
}
