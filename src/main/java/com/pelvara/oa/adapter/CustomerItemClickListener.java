/*
 * Each row gets its own listener bound to its customer; a tap replaces any earlier selection with
 * this one, so at most one customer is held, and then redraws every visible row.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * A tap on a customer makes it the single selected one.
 */
public class CustomerItemClickListener implements View.OnClickListener {

    private final SelectCustomerAdapter adapter;
    private final CustomerModel customer;

    public CustomerItemClickListener(SelectCustomerAdapter adapter, CustomerModel customer) {
        this.adapter = adapter;
        this.customer = customer;
    }

    @Override
    public void onClick(View v) {
        adapter.mSelectedItem = customer;
        adapter.notifyDataSetChanged();
    }
}
