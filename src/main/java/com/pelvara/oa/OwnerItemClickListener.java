package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

/**
 * The person picked on SelectCustomerOwnerActivity becomes the customer's owner (handed back as
 * "back_one_user").
 */
class OwnerItemClickListener implements AdapterView.OnItemClickListener {
    private final SelectCustomerOwnerActivity activity;

    OwnerItemClickListener(SelectCustomerOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectOnePick.pick(activity, parent.getItemAtPosition(position));
    }
}
