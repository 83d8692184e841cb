package com.pelvara.oa.adapter;

import android.widget.TextView;
import com.pelvara.oa.views.crm.OpportunityProgressView;

/**
 * Views of one row of OpportunityListAdapter.
 */
public class OpportunityViewHolder {

    public TextView nameText;
    public TextView progressText;
    public OpportunityProgressView progressView;
}
