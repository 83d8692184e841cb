package com.pelvara.uicomp.listviewfilter;

import android.view.View;

/**
 * The adapter of a ui.PinnedHeaderListView: whether the pinned section header shows for the
 * first visible row, and what it shows.
 */
public interface PinnedHeaderAdapter {

    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;

    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position);
}
