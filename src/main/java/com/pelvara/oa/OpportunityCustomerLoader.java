package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

/**
 * Off the UI thread, finds the customer of the opportunity picked on CrmContractActivity (when no
 * customer is set yet); then the contract takes it, and a contract's info is saved.
 */
class OpportunityCustomerLoader implements Runnable {
    private final CrmContractActivity activity;
    private final OpportunityModel opportunity;

    OpportunityCustomerLoader(CrmContractActivity activity, OpportunityModel opportunity) {
        this.activity = activity;
        this.opportunity = opportunity;
    }

    @Override
    public void run() {
        final CustomerModel customer = CustomerManager.getInstance().getCustomer(opportunity.getCustomerId());
        if (customer == null) {
            return;
        }
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.contract.opportunity != opportunity) {
                    return;
                }
                activity.contract.customer = customer;
                activity.customerItem.setContent(customer.getName());
                if (activity.hasPermission && activity.operationType == 1) {
                    CrmContractActivity.requestUpdate(activity, activity.contract);
                }
            }
        });
    }
}
