package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * The avatar of a customer of the pool hands the customer to the screen's callback.
 */
public class CustomerAvatarClickListener implements View.OnClickListener {

    private final CustomerResourceListAdapter adapter;
    private final CustomerModel customer;

    public CustomerAvatarClickListener(CustomerResourceListAdapter adapter, CustomerModel customer) {
        this.adapter = adapter;
        this.customer = customer;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onCustomerClick(customer);
        }
    }
}
