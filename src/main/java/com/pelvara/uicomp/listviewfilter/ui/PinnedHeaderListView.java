/*
 * A ListView that also draws three views that are not its children: a pinned section header at the
 * top, an IndexBarView along the right edge and a centered letter preview. It measures and lays
 * them out after its own pass, and dispatchDraw paints them over the rows in that order. The
 * header's state and content come from the adapter, unwrapped from a HeaderViewListAdapter,
 * through PinnedHeaderAdapter, and are refreshed on each layout for the first visible row. Touches
 * that start on the bar are intercepted and forwarded, in the bar's coordinates, until the bar
 * reports the gesture finished.
 */
package com.pelvara.uicomp.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.uicomp.listviewfilter.PinnedHeaderAdapter;

/**
 * A sectioned list with the current section's header pinned at the top, an index bar of section
 * letters along the right edge and a preview of the touched letter in the middle. The list draws
 * and lays out the three views itself; touches on the index bar go to it.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Not added as a child; it is painted with drawChild in dispatchDraw, so it receives no
     * touches.
     */
    private View mHeaderView;
    /**
     * Set only by configureHeaderView; while false, dispatchDraw skips the header.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    private IndexBarView mIndexBarView;
    /**
     * Starts true; while false, the bar is still laid out but is neither drawn nor given touches.
     */
    private boolean mIndexBarVisible = true;

    private View mPreviewView;
    /**
     * Set by showPreview; true only between a touch on the bar and its release.
     */
    private boolean mPreviewVisible;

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
            // With a zero fading edge length, the list draws no fade at its top edge, where the
            // header sits.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        requestLayout();
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        mIndexBarVisible = visible;
        invalidate();
    }

    public void setPreviewView(View previewView) {
        mPreviewView = previewView;
        requestLayout();
    }

    /**
     * Shows the letter the index bar is on, or hides the preview for null.
     */
    void showPreview(String letter) {
        if (mPreviewView == null) {
            return;
        }
        // Null hides the preview; any letter shows it.
        mPreviewVisible = letter != null;
        if (letter != null) {
            TextView text = findText(mPreviewView);
            if (text != null) {
                text.setText(letter);
            }
            // Re-centers the preview after the text changes, using its size from the last measure
            // pass.
            layoutPreview();
        }
        invalidate();
    }

    /**
     * Depth-first search: returns the view itself if it is a TextView, otherwise the first
     * TextView found among its descendants in child order, or null when there is none.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header and the preview are measured with the list's own specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        if (mIndexBarView != null) {
            // The index bar gets an EXACTLY spec equal to the list's measured height, so it spans
            // the full height of the list.
            measureChild(mIndexBarView, widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (mPreviewView != null) {
            measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // Places the header at the top-left at its measured size; configureHeaderView may then
            // shift it for the first visible row.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            int width = mIndexBarView.getMeasuredWidth();
            // Aligns the bar to the right edge: for a list 1080 px wide and a bar 72 px wide, the
            // bar's left edge is at 1008.
            mIndexBarView.layout(getMeasuredWidth() - width, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        layoutPreview();
    }

    private void layoutPreview() {
        if (mPreviewView != null) {
            int width = mPreviewView.getMeasuredWidth();
            int height = mPreviewView.getMeasuredHeight();
            // Centers the preview: in a 1080 by 1920 list, a 300 by 300 preview lands at (390,
            // 810).
            int x = (getMeasuredWidth() - width) / 2;
            int y = (getMeasuredHeight() - height) / 2;
            mPreviewView.layout(x, y, x + width, y + height);
        }
    }

    /**
     * The adapter is unwrapped first because the list wraps it in a HeaderViewListAdapter once
     * header or footer views exist. Returns null when neither layer implements
     * PinnedHeaderAdapter.
     */
    private PinnedHeaderAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    /**
     * Places the pinned header for the row at position.
     */
    public void configureHeaderView(int position) {
        PinnedHeaderAdapter adapter = pinnedAdapter();
        if (mHeaderView == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(mHeaderView, position);
                // Lays the header out again only when it has moved, so an unchanged header costs
                // no layout work.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no first child, such as an empty list, bottom equals the header height and
                // the offset becomes 0.
                int bottom = firstView != null ? firstView.getBottom() : mHeaderHeight;
                // With a 60 px header and the first row's bottom at 25, y is -35, so the header
                // slides up as the next section arrives. A bottom of 60 or more keeps it at 0.
                int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
                adapter.configurePinnedHeader(mHeaderView, position);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                // GONE, or any unrecognized state, hides the header.
                mHeaderVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The extra views are painted after the rows, in the order header, bar, preview, so the
        // preview ends up on top of everything.
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
        if (mIndexBarVisible && mIndexBarView != null) {
            drawChild(canvas, mIndexBarView, getDrawingTime());
        }
        if (mPreviewVisible && mPreviewView != null) {
            drawChild(canvas, mPreviewView, getDrawingTime());
        }
    }

    private boolean onIndexBar(MotionEvent event) {
        // Hit test in list coordinates: x at or right of the bar's left edge, and y between its
        // top and bottom. The bar's right edge is the list's right edge.
        return mIndexBarVisible && mIndexBarView != null && event.getX() >= mIndexBarView.getLeft()
                && event.getY() >= mIndexBarView.getTop() && event.getY() < mIndexBarView.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting the down event keeps rows from claiming a gesture that starts on the bar,
        // so the gesture reaches onTouchEvent below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && onIndexBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture belongs to the bar if it started on the bar or the bar is still touching. A
        // drag that leaves the bar therefore keeps picking letters until up or cancel.
        if (mIndexBarView != null && (mIndexBarView.isTouching() || (event.getAction() == MotionEvent.ACTION_DOWN && onIndexBar(event)))) {
            // Works on a copy shifted into the bar's coordinates and recycles it afterwards,
            // because obtain takes events from a shared pool.
            MotionEvent local = MotionEvent.obtain(event);
            local.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
            boolean handled = mIndexBarView.onTouchEvent(local);
            local.recycle();
            return handled;
        }
        return super.onTouchEvent(event);
    }
}
