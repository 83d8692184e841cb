/*
 * Draws a section header over the top of the list without adding it as a child. onMeasure sizes
 * the header to the list's width, onLayout places it at the top and calls configureHeaderView with
 * the first visible position, and dispatchDraw paints it after the rows so it covers them.
 * configureHeaderView asks the PinnedHeaderAdapter, found directly or inside a
 * HeaderAndFooterRecyclerViewAdapter, for a state, and lets that adapter fill the header with the
 * row's data and an alpha. mHeaderViewVisible carries the result from configureHeaderView to
 * dispatchDraw, and configureHeaderView is public so callers can run it again with a new position.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that keeps the header of the current section pinned at its top; the next
 * section's header pushes it up. The adapter (or the one a HeaderAndFooterRecyclerViewAdapter
 * wraps) tells the state and fills the header.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    /**
     * Implemented by the adapter whose rows form sections; the positions it receives count only
     * its own rows, not the wrapper's header rows.
     */
    public interface PinnedHeaderAdapter {
        /** The header is hidden. */
        int PINNED_HEADER_GONE = 0;
        /** The header sits at the top. */
        int PINNED_HEADER_VISIBLE = 1;
        /** The row is the last of its section and pushes the header up. */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Returns one of the three PINNED_HEADER_ constants for the row; any other value leaves
         * the header's visibility as it was.
         */
        int getPinnedHeaderState(int position);

        /**
         * Binds the row's section to the header view; alpha reaches 255 when the header is fully
         * in view and falls as it is pushed out.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Full opacity, passed to configurePinnedHeader whenever the header is not being pushed up.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Measured, laid out and drawn by this view itself rather than through the child list.
     */
    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw to decide whether to paint the header.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null stops the header from being drawn; a non-null header also turns off the fading
     * edge, and requestLayout gets it measured and placed.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        } else {
            mHeaderViewVisible = false;
        }
        requestLayout();
    }

    /**
     * Position of the first visible row in the adapter the rows come from.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        // Positions can only be read from a LinearLayoutManager; any other layout manager gives
        // NO_POSITION.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return NO_POSITION;
        }
        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // Subtracts the wrapper's header rows so the result matches the inner adapter: with 2
        // header rows and row 0 first on screen it gives -2.
        if (getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
            position -= ((HeaderAndFooterRecyclerViewAdapter) getAdapter()).getHeaderViewsCount();
        }
        return position;
    }

    private PinnedHeaderAdapter getPinnedHeaderAdapter() {
        Adapter adapter = getAdapter();
        // Looks through the wrapper so the inner adapter can supply pinned headers; gives null
        // when neither adapter implements PinnedHeaderAdapter.
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            adapter = ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (mHeaderView != null) {
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            // A positive fixed height in the header's layout params is applied exactly; otherwise
            // the header takes its natural height. The width always matches the list.
            int headerHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), headerHeightSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Resets the header to the top before configureHeaderView may shift it up.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        PinnedHeaderAdapter adapter = getPinnedHeaderAdapter();
        if (mHeaderView == null || adapter == null) {
            return;
        }
        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                adapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Lays the header out again only if an earlier push moved it off the top.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                // Reads the first child on screen; with no children the header keeps its previous
                // position and alpha.
                View firstView = getChildAt(0);
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // The header slides up by as much as the row's bottom sits above the header's
                // bottom, and fades in step: a header 40 px tall with the row bottom at 30 gives y
                // = -10 and alpha 255 * 30 / 40 = 191.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                adapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            }
        }
        // Redraws so dispatchDraw uses the new visibility and position.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers them.
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
