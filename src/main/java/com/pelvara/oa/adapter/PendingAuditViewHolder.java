package com.pelvara.oa.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * Views of one row of PendingAuditAdapter.
 */
public class PendingAuditViewHolder {

    public TextView nameText;
    public TextView jobText;
    public Button rejectButton;
    public Button approveButton;
}
