package com.pelvara.oa.crm.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * A long press on a customer row loads the customer pools (ResourceListCallback shows them).
 */
class ItemLongClickListener implements View.OnLongClickListener {
    private final CustomerListAdapter adapter;
    private final CustomerModel customer;

    ItemLongClickListener(CustomerListAdapter adapter, CustomerModel customer) {
        this.adapter = adapter;
        this.customer = customer;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.getCustomerResourceList(customer);
        return true;
    }
}
