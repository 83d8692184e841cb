/*
 * A click stores this opportunity as the adapter's mSelectedItem, replacing any earlier choice. It
 * then redraws the list so each row can show whether it is the one selected.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * A tap on an opportunity makes it the single selected one.
 */
public class OpportunityItemClickListener implements View.OnClickListener {

    private final SelectOpportunityAdapter adapter;
    private final OpportunityModel opportunity;

    public OpportunityItemClickListener(SelectOpportunityAdapter adapter, OpportunityModel opportunity) {
        this.adapter = adapter;
        this.opportunity = opportunity;
    }

    @Override
    public void onClick(View v) {
        adapter.mSelectedItem = opportunity;
        adapter.notifyDataSetChanged();
    }
}
