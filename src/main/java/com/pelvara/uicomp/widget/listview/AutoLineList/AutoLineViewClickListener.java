/*
 * Binds one fixed adapter position to a click and forwards it to the list view's mListener.
 * mListener is read at tap time, so a listener set later still gets the tap; while it is null,
 * taps are ignored.
 */
package com.pelvara.uicomp.widget.listview.AutoLineList;

import android.view.View;

/**
 * Tap on the entry at one adapter position.
 */
class AutoLineViewClickListener implements View.OnClickListener {

    private final AutoLineListView listView;
    private final int position;

    AutoLineViewClickListener(AutoLineListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listView.mListener != null) {
            listView.mListener.onItemClick(v, position);
        }
    }
}
