package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.CustomerListener;

/**
 * A tap on the linked customer of a PhotoChooseActicity attachment list opens the customer picker
 * to change it.
 */
class CustomerListener2 implements CustomerListener {
    private final PhotoChooseActicity activity;

    CustomerListener2(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomerClick() {
        activity.openCustomerPicker();
    }
}
