package com.pelvara.oa;

import android.view.View;

/**
 * "查看全部" under several customers matching the card's company on CrmContactActivity: the user
 * picks one.
 */
class ShowAllCustomersListener implements View.OnClickListener {
    private final CrmContactActivity activity;

    ShowAllCustomersListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectCustomer();
    }
}
