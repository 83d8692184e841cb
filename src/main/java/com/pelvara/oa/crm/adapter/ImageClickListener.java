package com.pelvara.oa.crm.adapter;

import android.view.View;

/**
 * The call button of a customer row: hands the customer's id to the adapter's callback.
 */
class ImageClickListener implements View.OnClickListener {
    private final CustomerListAdapter adapter;
    private final int position;

    ImageClickListener(CustomerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callBack != null && position < adapter.getCount()) {
            adapter.callBack.callCustomer(adapter.getItem(position).getId());
        }
    }
}
