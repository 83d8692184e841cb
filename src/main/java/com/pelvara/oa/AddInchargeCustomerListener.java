package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * "添加为我负责的客户" on CrmContactActivity: the matched customer opens in CrmCustomerActivity to be
 * taken over; it comes back as the contact's customer (request 4101).
 */
class AddInchargeCustomerListener implements View.OnClickListener {
    private final CrmContactActivity activity;
    private final CustomerModel customer;

    AddInchargeCustomerListener(CrmContactActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(CrmCustomerActivity.newIntentWithModel(activity, customer), 4101);
    }
}
