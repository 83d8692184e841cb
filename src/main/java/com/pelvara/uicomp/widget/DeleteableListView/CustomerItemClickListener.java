/*
 * Tells the list view's mCustomerListener of a tap on the customer row. The field is read at each
 * tap, and with no listener set the tap does nothing.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Tap on the customer row.
 */
class CustomerItemClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;

    CustomerItemClickListener(DeleteableListView<?> listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.mCustomerListener != null) {
            listView.mCustomerListener.onCustomerClick();
        }
    }
}
