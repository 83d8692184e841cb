/*
 * Draws one extra header view over the rows of a ListView. The header is measured and laid out
 * with the list but is never added as a child, so dispatchDraw paints it after the rows, and only
 * while mHeaderVisible is set. configureHeaderView runs after every layout and can also be called
 * from outside. It asks the adapter, unwrapped from a HeaderViewListAdapter if needed, for the
 * state of a row, then shows, pushes up and fades, or hides the header to match.
 */
package com.pelvara.uicomp.widget.refreshable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top pinned above the rows; the next
 * section's header pushes it up. The adapter says what to show (PinnedHeaderCallback).
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Fully opaque; the alpha handed to configurePinnedHeader ranges from 0 up to this value.
     */
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    /**
     * Set by configureHeaderView and setHeaderViewVisible, and read only by dispatchDraw.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // A faded top edge would be drawn under the pinned header, so it is switched off once
            // a header is set.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Hides (or shows again) the pinned header, e.g. View.GONE while the list reloads.
     */
    public void setHeaderViewVisible(int visibility) {
        // Any value other than VISIBLE hides the header, INVISIBLE included. The next
        // configureHeaderView call can set it back.
        mHeaderVisible = visibility == VISIBLE;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child, so the list's own measure pass skips it and it has to be
            // measured here.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // Places the header at the top-left at its measured size before configureHeaderView
            // may move it up.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Returns null when there is no adapter or the adapter does not implement
     * PinnedHeaderCallback; configureHeaderView then does nothing.
     */
    private PinnedHeaderCallback callback() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderCallback ? (PinnedHeaderCallback) adapter : null;
    }

    /**
     * Places the pinned header for the row at position.
     */
    public void configureHeaderView(int position) {
        PinnedHeaderCallback callback = callback();
        if (mHeaderView == null || callback == null) {
            return;
        }
        // Any state other than VISIBLE or PUSHED_UP, GONE included, falls to default and hides the
        // header.
        switch (callback.getPinnedHeaderState(position)) {
            case PinnedHeaderCallback.PINNED_HEADER_VISIBLE:
                callback.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Lays the header out again only if it has moved, so a header already at the top
                // is not laid out on every call.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case PinnedHeaderCallback.PINNED_HEADER_PUSHED_UP:
                // Falls back to the header's own height when there are no children; y is then 0
                // and the alpha is full.
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : mHeaderHeight;
                // Once the first row's bottom rises above the header's height, the header rises
                // with it. For example, with a 40 px header and the first row's bottom at 30, y is
                // -10 and the alpha is 255 * 30 / 40 = 191.
                int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
                // Guards against a header that has not been measured yet (height 0), which would
                // divide by zero.
                int alpha = mHeaderHeight > 0 ? MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight : MAX_ALPHA;
                callback.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                mHeaderVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, so the header covers the top of the list.
        if (mHeaderVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
