package com.pelvara.uicomp.widget.listview.AutoLineList;

import android.view.View;

/**
 * One entry of AutoLineListView: its view, and whether it takes a whole row or half of one.
 */
public interface AutoLineItem {

    View getView();

    boolean isFullLine();
}
