package com.pelvara.uicomp.widget.DeleteableListView;

import android.view.View;

/**
 * Delete button of the customer row: removes the row, unlinks the customer and tells the
 * listener.
 */
class CustomerDeleteClickListener implements View.OnClickListener {

    private final DeleteableListView<?> listView;
    private final View row;

    CustomerDeleteClickListener(DeleteableListView<?> listView, View row) {
        this.listView = listView;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        listView.parent.removeView(row);
        listView.selectCustomerId = null;
        if (listView.deleteCustomerListener != null) {
            listView.deleteCustomerListener.onCustomerDeleted();
        }
    }
}
