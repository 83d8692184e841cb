/*
 * Unlinks the attached customer. It clears the activity's selection and the list's selected id
 * together so the two stay in step; listView may not exist yet.
 */
package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.DeleteCustomerListener;

/**
 * The linked customer removed from a PhotoChooseActicity attachment list is unlinked.
 */
class CustomerDeleteListener implements DeleteCustomerListener {
    private final PhotoChooseActicity activity;

    CustomerDeleteListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomerDeleted() {
        activity.selectedCustomer = null;
        if (activity.listView != null) {
            activity.listView.selectCustomerId = null;
        }
    }
}
