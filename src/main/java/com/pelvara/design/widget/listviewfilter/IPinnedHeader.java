package com.pelvara.design.widget.listviewfilter;

import android.view.View;

/**
 * Adapter side of PinnedHeaderListView: tells the header state for the first visible row and
 * fills the pinned header.
 */
public interface IPinnedHeader {

    /** The header is hidden. */
    int PINNED_HEADER_GONE = 0;
    /** The header sits at the top. */
    int PINNED_HEADER_VISIBLE = 1;
    /** The row is the last of its section and pushes the header up. */
    int PINNED_HEADER_PUSHED_UP = 2;

    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position);
}
