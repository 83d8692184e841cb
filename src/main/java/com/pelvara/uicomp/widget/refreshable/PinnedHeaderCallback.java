package com.pelvara.uicomp.widget.refreshable;

import android.view.View;

/**
 * The adapter of a PinnedHeaderListView: whether the pinned header shows for the first visible
 * row, and what it shows.
 */
public interface PinnedHeaderCallback {

    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;

    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position, int alpha);
}
