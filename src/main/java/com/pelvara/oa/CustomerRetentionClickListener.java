package com.pelvara.oa;

import android.view.View;

/**
 * The "customer exists already" line of CrmContactActivity lets the user pick that customer.
 */
class CustomerRetentionClickListener implements View.OnClickListener {
    private final CrmContactActivity activity;

    CustomerRetentionClickListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectCustomer();
    }
}
