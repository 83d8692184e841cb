/*
 * Builds the list SelectOpportunityActivity offers on a background thread from CustomerManager's
 * opportunities. It then hands that list to the UI thread, where the loading dialog closes and the
 * adapter gets the new list. The filter fields selectType and customer are read on the background
 * thread.
 */
package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, reads the opportunities SelectOpportunityActivity offers from the local CRM
 * cache — only the given customer's when "selectType" is 1 — then shows them.
 */
class OpportunityLoader implements Runnable {
    private final SelectOpportunityActivity activity;

    OpportunityLoader(SelectOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A separate list is filled off the UI thread, so the activity's own list changes only on
        // the UI thread.
        final List<OpportunityModel> loaded = new ArrayList<OpportunityModel>();
        List<OpportunityModel> all = CustomerManager.getInstance().getOpportunities();
        // A null list from the manager leaves loaded empty, and an empty list is shown.
        if (all != null) {
            for (OpportunityModel opportunity : all) {
                // Every opportunity is kept unless selectType is 1 and a customer is set; then
                // only that customer's are kept. For example, selectType 1 with customer id 12
                // keeps only opportunities whose customer id is 12.
                if (activity.selectType != 1 || activity.customer == null
                        || opportunity.getCustomerId() == activity.customer.getId()) {
                    loaded.add(opportunity);
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissLoading();
                activity.opportunities.clear();
                activity.opportunities.addAll(loaded);
                activity.adapter.updateList(activity.opportunities);
            }
        });
    }
}
