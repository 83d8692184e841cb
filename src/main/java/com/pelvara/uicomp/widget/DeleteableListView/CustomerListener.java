package com.pelvara.uicomp.widget.DeleteableListView;

/**
 * Told when the user taps the linked customer row.
 */
public interface CustomerListener {
    void onCustomerClick();
}
