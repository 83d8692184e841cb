package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * The confirm button of SelectOpportunityActivity: returns the ticked opportunity as
 * "opportunity" (result code 20, as CrmContractActivity reads it); with none ticked it asks for one.
 */
class ConfirmOpportunityClickListener implements View.OnClickListener {
    private final SelectOpportunityActivity activity;

    ConfirmOpportunityClickListener(SelectOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OpportunityModel selected = activity.adapter.getSelectedOpportunity();
        if (selected == null) {
            Toast.makeText(activity, "请选择机会", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("opportunity", selected);
        activity.setResult(20, data);
        activity.finish();
    }
}
