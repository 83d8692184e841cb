/*
 * Extends ListView with three extra views that are not rows: a pinned section header, an
 * IndexBarView and a centred preview view. Each is measured in onMeasure and placed in onLayout.
 * dispatchDraw draws them after the rows, so they overlay the list. The header's content and
 * offset come from the adapter through IPinnedHeader on each configureHeaderView call; onLayout
 * calls it with the first visible position. Touches reach the index bar first, and the bar calls
 * filterList back to set the preview text and jump to a section.
 */
package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.widget.listviewfilter.IPinnedHeader;

/**
 * ListView with the header of the current section pinned at its top (the adapter implements
 * IPinnedHeader), an optional index bar at its right edge and a preview view in its middle that
 * shows the touched index letter.
 */
public class PinnedHeaderListView extends ListView {

    private static final int MAX_ALPHA = 255;

    /**
     * Null when the adapter does not implement IPinnedHeader. configureHeaderView then does
     * nothing.
     */
    private IPinnedHeader mAdapter;
    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    private IndexBarView mIndexBarView;
    /**
     * When false, the bar is neither drawn nor given touches, but it is still measured and laid
     * out.
     */
    private boolean mIndexBarVisibility = true;
    private int mIndexBarViewWidth;
    private int mIndexBarViewMargin;

    private View mPreviewView;
    /**
     * Changed only by filterList. It is true while a letter is being shown.
     */
    private boolean mPreviewVisibility = false;
    private int mPreviewViewWidth;
    private int mPreviewViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        // Gap in pixels (4dp) between the bar and the list's right edge.
        mIndexBarViewMargin = (int) (4 * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setIndexBarVisibility(boolean isVisible) {
        mIndexBarVisibility = isVisible;
        invalidate();
    }

    public void setPreviewView(View previewView) {
        mPreviewView = previewView;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is forced to the list's width. An unspecified height lets it take its
            // natural height.
            measureFloating(mHeaderView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
        if (mIndexBarView != null) {
            // The bar gets at most the list's width and exactly its height, unless its layout
            // params fix a size.
            measureFloating(mIndexBarView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            mIndexBarViewWidth = mIndexBarView.getMeasuredWidth();
        }
        if (mPreviewView != null) {
            measureFloating(mPreviewView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            mPreviewViewWidth = mPreviewView.getMeasuredWidth();
            mPreviewViewHeight = mPreviewView.getMeasuredHeight();
        }
    }

    /**
     * Measures a view that is drawn by this list but is not one of its rows; a fixed size from
     * its layout params wins over the given spec.
     */
    private static void measureFloating(View view, int widthSpec, int heightSpec) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a positive pixel size counts as fixed. MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
        // the spec passed in.
        if (lp != null && lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first, so the rows exist before configureHeaderView reads getChildAt(0).
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            // Example: width 1080, margin 8 and bar width 40 give left 1032 and right 1072.
            mIndexBarView.layout(getMeasuredWidth() - mIndexBarViewMargin - mIndexBarViewWidth, 0,
                    getMeasuredWidth() - mIndexBarViewMargin, getMeasuredHeight());
        }
        if (mPreviewView != null) {
            int left = (getMeasuredWidth() - mPreviewViewWidth) / 2;
            int top = (getMeasuredHeight() - mPreviewViewHeight) / 2;
            mPreviewView.layout(left, top, left + mPreviewViewWidth, top + mPreviewViewHeight);
        }
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // A state value outside the three constants changes nothing, though the view is still
        // invalidated.
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case IPinnedHeader.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }
            case IPinnedHeader.PINNED_HEADER_VISIBLE: {
                mAdapter.configurePinnedHeader(mHeaderView, position);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }
            case IPinnedHeader.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                // With no rows laid out, the header keeps its previous visibility and offset.
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                // Example: first row bottom 30 and header height 50 give y = -20. The header is
                // drawn 20px above the top, so the section's last row appears to push it off. With
                // bottom >= 50 it stays at 0.
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                mAdapter.configurePinnedHeader(mHeaderView, position);
                // Lays the header out again only when its offset changed.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            }
        }
        // Redraws so dispatchDraw picks up the new visibility and offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first. The order header, bar, preview puts the preview on top.
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
        if (mIndexBarView != null && mIndexBarVisibility) {
            drawChild(canvas, mIndexBarView, getDrawingTime());
        }
        if (mPreviewView != null && mPreviewVisibility) {
            drawChild(canvas, mPreviewView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The bar handles the events it claims; all others go to normal list handling.
        if (mIndexBarView != null && mIndexBarVisibility && mIndexBarView.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes a down at or right of the bar's left edge away from the rows. The rest of that
        // gesture then comes to onTouchEvent, which passes it to the bar. Both X values are in
        // list coordinates.
        if (mIndexBarView != null && mIndexBarVisibility && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getX() >= mIndexBarView.getLeft()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Called by the index bar: shows the letter in the preview view and moves the list to the
     * section start. A null letter hides the preview; a negative position leaves the list.
     */
    void filterList(String previewText, int position) {
        mPreviewVisibility = previewText != null;
        if (mPreviewView != null && previewText != null) {
            // Uses the first TextView found depth-first inside the preview view.
            TextView textView = findTextView(mPreviewView);
            if (textView != null) {
                textView.setText(previewText);
            }
        }
        if (position >= 0) {
            // Scrolls so the section's start row is the first one shown.
            setSelection(position);
        }
        invalidate();
    }

    private static TextView findTextView(View view) {
        // Depth-first search in child order. Returns null when the tree holds no TextView.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
