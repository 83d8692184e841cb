package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, after an opportunity was deleted on OpportunityActivity: the CRM cache is
 * synced again and the list shown without the deleted one.
 */
class OpportunityLocalDeleteTask implements Runnable {
    private final OpportunityActivity activity;
    private final long opportunityId;

    OpportunityLocalDeleteTask(OpportunityActivity activity, long opportunityId) {
        this.activity = activity;
        this.opportunityId = opportunityId;
    }

    @Override
    public void run() {
        CustomerManager.getInstance().refreshSync();
        List<OpportunityModel> kept = new ArrayList<OpportunityModel>();
        for (OpportunityModel opportunity : OpportunityLoadTask.ofCustomer(activity.customer.getId())) {
            if (opportunity.getId() != opportunityId) {
                kept.add(opportunity);
            }
        }
        OpportunityLoadTask.show(activity, kept);
    }
}
