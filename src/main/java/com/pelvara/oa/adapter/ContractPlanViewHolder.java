package com.pelvara.oa.adapter;

import android.widget.TextView;

/**
 * Views of one row of ContractPlanListAdapter.
 */
public class ContractPlanViewHolder {

    public TextView stageText;
    public TextView paidDateText;
    public TextView receivableText;
    public TextView paidAmountText;
    public TextView rateText;
}
