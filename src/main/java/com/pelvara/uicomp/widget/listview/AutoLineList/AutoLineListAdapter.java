package com.pelvara.uicomp.widget.listview.AutoLineList;

/**
 * The entries of an AutoLineListView.
 */
public interface AutoLineListAdapter {

    int getCount();

    AutoLineItem getItem(int position);
}
