/*
 * Wraps SwipeRefreshLayout so that a pull-down calls the listener's onRefresh, and an upward swipe
 * that ends with the last child unable to scroll further calls onRefreshLoadMore. The loadingMore
 * flag blocks further load-more calls until finishRefreshLoadMore clears it, while finishRefresh
 * only hides the pull indicator.
 */
package com.pelvara.app.oa.projects.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh layout around one scrolling child. Pulling down refreshes; with load-more on,
 * pushing the child up while it is already at its end loads the next page. Each load runs until
 * finishRefresh or finishRefreshLoadMore is called.
 */
public class MaterialRefreshLayout extends SwipeRefreshLayout {

    private MaterialRefreshListener refreshListener;
    private boolean loadMore;
    /**
     * Set when a load-more starts and cleared only by finishRefreshLoadMore; while it is set,
     * checkLoadMore returns at once.
     */
    private boolean loadingMore;
    private float downY;
    /**
     * Upward travel in pixels that a release must exceed to count as a push, so taps and small
     * jitters do not load more.
     */
    private final int touchSlop;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Routes the base class's refresh to the listener; with no listener the indicator just
        // stays until finishRefresh.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(MaterialRefreshLayout.this);
                }
            }
        });
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setProgressColors(int[] colors) {
        setColorSchemeColors(colors);
    }

    /**
     * Shows the refresh indicator without calling the listener; the caller starts the load.
     */
    public void autoRefresh() {
        setRefreshing(true);
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // downY minus the release y is positive for an upward swipe: down at 800 and up at
                // 700 gives 100, which triggers the check when above touchSlop.
                if (downY - ev.getY() > touchSlop) {
                    checkLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkLoadMore() {
        if (!loadMore || loadingMore || isRefreshing() || refreshListener == null || getChildCount() == 0) {
            return;
        }
        // The last child is taken as the scrolling view; canScrollVertically(1) is false once it
        // cannot scroll further down.
        View target = getChildAt(getChildCount() - 1);
        if (!target.canScrollVertically(1)) {
            loadingMore = true;
            refreshListener.onRefreshLoadMore(this);
        }
    }
}
