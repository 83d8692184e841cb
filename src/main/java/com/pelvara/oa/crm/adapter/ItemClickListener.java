/*
 * Opens CustomerDetailActivity for the customer captured when the listener was built, using the
 * adapter's context to start it.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.CustomerDetailActivity;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * A tap on a customer row opens the customer's detail screen.
 */
class ItemClickListener implements View.OnClickListener {
    private final CustomerListAdapter adapter;
    private final CustomerModel customer;

    ItemClickListener(CustomerListAdapter adapter, CustomerModel customer) {
        this.adapter = adapter;
        this.customer = customer;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.mContext, CustomerDetailActivity.class);
        // This sends the object captured at construction, not a fresh read of the adapter, under
        // the same "customerDetail" key that CrmDetailController uses.
        intent.putExtra("customerDetail", customer);
        adapter.mContext.startActivity(intent);
    }
}
