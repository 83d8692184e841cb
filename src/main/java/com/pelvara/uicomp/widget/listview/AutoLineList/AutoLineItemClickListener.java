package com.pelvara.uicomp.widget.listview.AutoLineList;

import android.view.View;

/**
 * Told when the user taps an entry: its view and adapter position.
 */
public interface AutoLineItemClickListener {
    void onItemClick(View view, int position);
}
