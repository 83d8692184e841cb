package com.pelvara.oa;

import android.view.View;

/**
 * The add icon of CustomerListActivity: first asks the server whether the user may create another
 * customer (GET customer/iscreate).
 */
class AddCustomerClickListener implements View.OnClickListener {
    private final CustomerListActivity activity;

    AddCustomerClickListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCustomerRetention();
    }
}
