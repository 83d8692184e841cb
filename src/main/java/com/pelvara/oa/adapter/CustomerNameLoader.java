package com.pelvara.oa.adapter;

import android.widget.TextView;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Looks up the name of an opportunity's customer off the UI thread and shows it in the row.
 */
public class CustomerNameLoader implements Runnable {

    private final TextView view;
    private final long customerId;

    public CustomerNameLoader(SelectOpportunityAdapter adapter, TextView view, long customerId) {
        this.view = view;
        this.customerId = customerId;
    }

    @Override
    public void run() {
        final CustomerModel customer = CustomerManager.getInstance().getCustomerById(customerId);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setText(customer != null ? customer.getName() : "");
            }
        });
    }
}
