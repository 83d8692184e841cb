package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * Off the UI thread, finds the opportunity of OpportunityDetailActivity already known on the
 * phone (last shown, or in the CRM cache) and shows it until the server answers.
 */
class CustomerDataLoadTask implements Runnable {
    private final OpportunityDetailActivity activity;
    private final long opportunityId;

    CustomerDataLoadTask(OpportunityDetailActivity activity, long opportunityId) {
        this.activity = activity;
        this.opportunityId = opportunityId;
    }

    @Override
    public void run() {
        OpportunityModel found = OpportunityDetailCache.getOpportunity(opportunityId);
        if (found == null) {
            for (OpportunityModel model : CustomerManager.getInstance().getOpportunities()) {
                if (model.getId() == opportunityId) {
                    found = model;
                    break;
                }
            }
        }
        if (found != null) {
            activity.handler.obtainMessage(OpportunityDetailHandler.MSG_OPPORTUNITY, found).sendToTarget();
        }
    }
}
