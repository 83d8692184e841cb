/*
 * Reads one customer's opportunities from CustomerManager's local list and puts them into
 * OpportunityActivity's list on the UI thread. ofCustomer and show are static, so
 * OpportunityListRequest and OpportunityLocalDeleteTask reuse the same filter and display step
 * after their own sync. run is the plain path for the activity's current customer.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, reads the customer's opportunities of OpportunityActivity from the local CRM
 * cache, then shows them.
 */
class OpportunityLoadTask implements Runnable {
    private final OpportunityActivity activity;

    OpportunityLoadTask(OpportunityActivity activity) {
        this.activity = activity;
    }

    /**
     * Linear filter by customer id: it keeps the manager's order and returns an empty list when
     * none match.
     */
    static List<OpportunityModel> ofCustomer(long customerId) {
        List<OpportunityModel> result = new ArrayList<OpportunityModel>();
        for (OpportunityModel opportunity : CustomerManager.getInstance().getOpportunities()) {
            if (opportunity.getCustomerId() == customerId) {
                result.add(opportunity);
            }
        }
        return result;
    }

    static void show(final OpportunityActivity activity, final List<OpportunityModel> list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Clearing and refilling happen on the UI thread right before the notify, keeping
                // the adapter's data in step with its list.
                activity.opportunities.clear();
                activity.opportunities.addAll(list);
                // Without an adapter, only the list is filled.
                if (activity.opportunityAdapter != null) {
                    activity.opportunityAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void run() {
        show(activity, ofCustomer(activity.customer.getId()));
    }
}
