package com.pelvara.oa.adapter;

/**
 * Told how many contacts of SelectContactAdapter are checked after each tap.
 */
public interface ContactSelectionCallback {

    void onSelectionChanged(int selectCount);
}
