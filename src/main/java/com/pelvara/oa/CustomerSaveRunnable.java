package com.pelvara.oa;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Keeps a customer CrmCustomerActivity created, loaded or saved among the locally known ones.
 */
class CustomerSaveRunnable implements Runnable {
    private final CrmCustomerActivity activity;
    private final CustomerModel customer;

    CustomerSaveRunnable(CrmCustomerActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void run() {
        if (customer != null && customer.getId() > 0) {
            CustomerManager.getInstance().putMyCustomer(customer);
        }
    }
}
