package com.pelvara.oa.manager;

import android.util.SparseIntArray;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sales funnel of the signed-in user's customers: the number of opportunities per stage
 * (progress 1 to 6), from the opportunities CustomerManager keeps.
 */
public class SaleFunnelStatistics {

    private static SaleFunnelStatistics instance;

    public static synchronized SaleFunnelStatistics getInstance() {
        if (instance == null) {
            instance = new SaleFunnelStatistics();
        }
        return instance;
    }

    private SaleFunnelStatistics() {
    }

    /** Counts for the customers of a list mode (see CustomerManager). */
    public SparseIntArray getCounts(int mode) {
        return getCounts(mode, CustomerManager.getInstance().getCustomers(mode));
    }

    /** Counts for the opportunities of the given customers (e.g. a filtered list of a mode). */
    public SparseIntArray getCounts(int mode, List<CustomerModel> customers) {
        SparseIntArray counts = new SparseIntArray();
        for (int stage = 1; stage <= 6; stage++) {
            counts.put(stage, 0);
        }
        if (customers == null || customers.isEmpty()) {
            return counts;
        }
        Set<Long> ids = new HashSet<Long>();
        for (CustomerModel customer : customers) {
            if (customer != null) {
                ids.add(customer.getId());
            }
        }
        for (OpportunityModel opportunity : CustomerManager.getInstance().getOpportunities()) {
            if (opportunity != null && ids.contains(opportunity.getCustomerId())) {
                int stage = opportunity.getProgress();
                counts.put(stage, counts.get(stage, 0) + 1);
            }
        }
        return counts;
    }
}
