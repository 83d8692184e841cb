package com.pelvara.oa;

import android.view.View;

/**
 * A tap on the search bar of SelectCustomerActivity opens the search field.
 */
class CustomerSelectClickListener implements View.OnClickListener {
    private final SelectCustomerActivity activity;

    CustomerSelectClickListener(SelectCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchLayout.setVisibility(View.VISIBLE);
        View input = activity.findViewById(R.id.filter_edit);
        if (input != null) {
            input.requestFocus();
        }
    }
}
