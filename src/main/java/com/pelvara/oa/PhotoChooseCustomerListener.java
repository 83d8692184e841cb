package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.CustomerListener;

/**
 * A tap on the linked customer of a PhotoChooseActicity attachment list opens the customer picker
 * to change it.
 */
class PhotoChooseCustomerListener implements CustomerListener {
    private final PhotoChooseActicity activity;

    PhotoChooseCustomerListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomerClick() {
        activity.openCustomerPicker();
    }
}
