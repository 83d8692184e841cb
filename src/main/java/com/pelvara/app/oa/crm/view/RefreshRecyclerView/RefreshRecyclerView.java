/*
 * Wraps a RecyclerView with a vertical LinearLayoutManager inside a SwipeRefreshLayout; both are
 * built in code and fill this layout. Three flags steer loading: canLoad enables it, and hasMore
 * is cleared by stopLoadMore(false) and set again by every refresh. The loading flag blocks a
 * second load until stopLoadMore is called. Item clicks come from a gesture detector fed with the
 * list's touch stream, not from the adapter.
 */
package com.pelvara.app.oa.crm.view.RefreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;

/**
 * A vertical list with pull-to-refresh and load-more at the bottom. Both are off until
 * setCanRefresh and setCanLoad; the listener hears onRefresh and onLoadMore, and the owner ends
 * them with stopRefresh and stopLoadMore.
 */
public class RefreshRecyclerView extends FrameLayout {

    public interface RecyclerViewRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private RecyclerViewRefreshListener refreshListener;
    private RecyclerViewOnItemClickListener itemClickListener;
    private boolean canLoad;
    /**
     * Starts true so the first scroll to the end can load; both refresh paths set it to true
     * again.
     */
    private boolean hasMore = true;
    /**
     * Set when onLoadMore fires and cleared only by stopLoadMore, so an owner that never calls it
     * gets no further loads.
     */
    private boolean loading;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // Disabled until setCanRefresh, so a pull does nothing by default.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-triggered refresh reopens load-more just as refresh() does.
                hasMore = true;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The cast holds because only the constructor sets the layout manager of this
                // private list.
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                // Fires only on a downward scroll that shows the last item while no refresh is
                // running. With 20 items, a last visible position of 19 triggers it and 18 does
                // not. loading is set before the callback, so further scroll events during the
                // request do nothing.
                if (dy > 0 && canLoad && hasMore && !loading && !swipeRefreshLayout.isRefreshing()
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    loading = true;
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
            }
        });
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && itemClickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // A child with no adapter position, as during pending adapter changes, is
                    // ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(child, position);
                    }
                }
                return false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                detector.onTouchEvent(e);
                // The listener only watches events and never intercepts them, so scrolling and
                // child clicks work as before while the detector still sees every touch the list
                // receives.
                return false;
            }
        });
    }

    public void setCanRefresh() {
        swipeRefreshLayout.setEnabled(true);
    }

    public void setCanLoad() {
        canLoad = true;
    }

    public void setRefreshListener(RecyclerViewRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows the refresh indicator and asks the listener for fresh data.
     */
    public void refresh() {
        // Showing the indicator from code does not fire the SwipeRefreshLayout listener, so
        // onRefresh is called directly here.
        swipeRefreshLayout.setRefreshing(true);
        hasMore = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Ends a refresh; the outcome does not change the list.
     */
    public void stopRefresh(boolean success) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends a load-more; false (an empty page or an error) stops further loads until the next
     * refresh.
     */
    public void stopLoadMore(boolean hasMore) {
        // Clearing loading lets the next scroll to the end load again, provided hasMore is true.
        loading = false;
        this.hasMore = hasMore;
    }
}
