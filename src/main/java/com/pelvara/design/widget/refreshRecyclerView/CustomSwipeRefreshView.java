package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-down refresh around a RecyclerView that also loads the next page when the list is
 * scrolled to its end. The list state is 1 (more can load), 2 (end of the list), 3 (loading) or 4
 * (load failed); a LoadingFooter under the list shows it when the list adapter is a
 * HeaderAndFooterRecyclerViewAdapter.
 */
public class CustomSwipeRefreshView extends SwipeRefreshLayout {

    private static final LoadingFooter.State[] STATES = {LoadingFooter.State.Normal, LoadingFooter.State.Normal,
            LoadingFooter.State.TheEnd, LoadingFooter.State.Loading, LoadingFooter.State.NetWorkError};

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private RecyclerView mRecyclerView;
    private LoadingFooter mFooter;
    private HeaderAndFooterRecyclerViewAdapter mFooterAdapter;
    private LoadingFooter.State mState = LoadingFooter.State.Normal;
    private boolean mLoadMore = true;
    /**
     * Lists holding fewer items than this have no next page and load nothing more.
     */
    private int mPageSize = 10;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && isLastItemVisible(recyclerView)) {
                loadMore();
            }
        }
    };

    public CustomSwipeRefreshView(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getRecyclerView();
        updateFooter();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

    /**
     * Turns pull-down refresh on or off.
     */
    public void setIsRefresh(boolean isRefresh) {
        setEnabled(isRefresh);
    }

    /**
     * Turns loading the next page at the end of the list on or off.
     */
    public void setLoadMore(boolean loadMore) {
        this.mLoadMore = loadMore;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void showLoading() {
        setRefreshing(true);
    }

    /**
     * Ends both the pull-down indicator and a running page load.
     */
    public void dissmissLoading() {
        setRefreshing(false);
        if (mState == LoadingFooter.State.Loading) {
            setState(LoadingFooter.State.Normal);
        }
    }

    public void setState(int state) {
        if (state >= 1 && state < STATES.length) {
            setState(STATES[state]);
        }
    }

    public void setState(LoadingFooter.State state) {
        mState = state;
        updateFooter();
        // The lists change their rows and then set the state: the adapter shows the rows as they are now.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private RecyclerView getRecyclerView() {
        if (mRecyclerView == null) {
            mRecyclerView = findRecyclerView(this);
            if (mRecyclerView != null) {
                mRecyclerView.addOnScrollListener(mScrollListener);
            }
        }
        return mRecyclerView;
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the state in the footer of the list adapter, adding a footer to an adapter that has
     * none from this view yet.
     */
    private void updateFooter() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter != mFooterAdapter) {
            mFooterAdapter = adapter;
            mFooter = new LoadingFooter(getContext());
            mFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mState == LoadingFooter.State.NetWorkError) {
                        loadMore();
                    }
                }
            });
            mFooter.setState(mState);
            adapter.addFooterView(mFooter);
        } else if (mFooter.getState() != mState) {
            mFooter.setState(mState);
        }
    }

    private static boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            return lastPosition >= layoutManager.getItemCount() - 1;
        }
        return false;
    }

    private void loadMore() {
        if (mOnLoadListener == null || !mLoadMore || isRefreshing()
                || (mState != LoadingFooter.State.Normal && mState != LoadingFooter.State.NetWorkError)) {
            return;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            adapter = ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerAdapter();
        }
        if (adapter == null || adapter.getItemCount() < mPageSize) {
            return;
        }
        setState(LoadingFooter.State.Loading);
        mOnLoadListener.onLoad();
    }
}
