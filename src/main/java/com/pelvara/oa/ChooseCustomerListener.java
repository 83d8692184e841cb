package com.pelvara.oa;

import android.view.View;

/**
 * The customer entry of a PhotoChooseActicity picker bar: opens the customer picker.
 */
class ChooseCustomerListener implements View.OnClickListener {
    private final PhotoChooseActicity activity;

    ChooseCustomerListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCustomerPicker();
    }
}
