package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user removes the linked customer row.
 */
public interface DeleteCustomerListener {
    void onCustomerDeleted();
}
