package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.crm.SearchCustomerCondition;

/**
 * State of one mode of SaleFunnelFragment: the filter condition last chosen (sent to the server
 * for subordinates, mode 4) and the filter that applies it to local customers.
 */
class FunnelState {
    SearchCustomerCondition condition;
    final CustomerFilter loader = new CustomerFilter();
}
