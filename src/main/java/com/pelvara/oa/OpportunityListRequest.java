package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.List;

/**
 * Fetches the opportunities for OpportunityActivity: the CRM data is synced from the server (off
 * the UI thread), then one page of the customer's opportunities is shown.
 */
class OpportunityListRequest {
    private OpportunityActivity target;

    OpportunityListRequest(OpportunityActivity activity) {
        this.target = activity;
    }

    /** The screen the result goes to. */
    OpportunityListRequest attach(OpportunityActivity activity) {
        this.target = activity;
        return this;
    }

    void fetchOpportunities(final long customerId, final int offset, final int limit) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerManager.getInstance().refreshSync();
                List<OpportunityModel> all = OpportunityLoadTask.ofCustomer(customerId);
                int from = Math.min(Math.max(offset, 0), all.size());
                int to = Math.min(from + Math.max(limit, 0), all.size());
                OpportunityLoadTask.show(target, all.subList(from, to));
            }
        }).start();
    }
}
