/*
 * Closes the customer list when back is tapped; there is no confirmation and no result is set.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Back on CustomerListActivity: closes the screen.
 */
class CustomerListBackClickListener implements View.OnClickListener {
    private final CustomerListActivity activity;

    CustomerListBackClickListener(CustomerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
