/*
 * Tracks the first visible row and its top offset between onScroll calls, and works out which way
 * the list moved. The listener hears only when the direction differs from the last one reported.
 * The first movement is always reported, because no direction is stored yet.
 */
package com.pelvara.lib.sdk.listener;

import android.view.View;
import android.widget.AbsListView;

/**
 * Reports when a list starts scrolling the other way; isScrollUp means the content moves up (the
 * user reads further down).
 */
public class DirectionScrollListener implements AbsListView.OnScrollListener {

    public interface OnScrollDirectionListener {
        void onScrollDirectionChanged(AbsListView view, boolean isScrollUp);
    }

    private final OnScrollDirectionListener listener;
    private int lastFirstItem;
    private int lastTop;
    /**
     * null until the first movement, so that movement is reported whatever its direction.
     */
    private Boolean lastScrollUp;

    public DirectionScrollListener(OnScrollDirectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        // If neither the row nor its offset moved, the call is ignored; this includes the first
        // call at row 0, offset 0.
        if (firstVisibleItem == lastFirstItem && top == lastTop) {
            return;
        }
        // Example: row 3 at top -20, then row 3 at top -45, gives true; a higher first row index
        // also counts as up.
        boolean scrollUp = firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop);
        lastFirstItem = firstVisibleItem;
        lastTop = top;
        if (lastScrollUp == null || lastScrollUp != scrollUp) {
            lastScrollUp = scrollUp;
            // The listener is called without a null check, so one must be given.
            listener.onScrollDirectionChanged(view, scrollUp);
        }
    }
}
