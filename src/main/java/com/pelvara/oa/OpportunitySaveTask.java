package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * Keeps the opportunity shown on OpportunityDetailActivity for the next opening.
 */
class OpportunitySaveTask implements Runnable {
    private final OpportunityModel model;

    OpportunitySaveTask(OpportunityDetailActivity activity, OpportunityModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        OpportunityDetailCache.putOpportunity(model);
    }
}
