/*
 * Checks that the fragment is attached and has an adapter, ends the refresh view's refreshing
 * state, then branches on the response status: the two OK statuses reload from the cache, the
 * empty and no-more-data statuses go to the load listener's empty view, and any other status shows
 * a toast.
 */
package com.pelvara.oa.fragment;

import android.widget.AbsListView;

import com.pelvara.oa.sdk.model.ModelResponse;

/**
 * Applies a server answer to a PageListFragment on the UI thread: new rows are read from the
 * local cache, an empty answer shows the placeholder, a failure its message.
 */
public class UiResponseRunnable implements Runnable {

    private final PageListFragment<?, ?> fragment;
    private final ModelResponse response;

    public UiResponseRunnable(PageListFragment<?, ?> fragment, ModelResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.adapter == null) {
            return;
        }
        // Runs before the switch, so every status, failures included, ends the refreshing state.
        fragment.refreshView.onRefreshComplete();
        int status = response.getStatus();
        switch (status) {
            case ModelResponse.STATUS_NETWORK_OK:
            case ModelResponse.STATUS_LOCAL_OK:
                fragment.loadData(false, false);
                break;
            case ModelResponse.STATUS_NETWORK_EMPTY:
            case ModelResponse.STATUS_LOCAL_EMPTY:
            case ModelResponse.STATUS_NO_MORE_DATA:
                // Only a network-empty answer clears the cursor; local-empty and no-more-data keep
                // the rows already shown.
                if (status == ModelResponse.STATUS_NETWORK_EMPTY) {
                    fragment.adapter.changeCursor(null);
                }
                // The empty view needs an AbsListView; other refreshable views show nothing.
                if (fragment.loadListener != null && fragment.refreshView.getRefreshableView() instanceof AbsListView) {
                    fragment.loadListener.showEmptyView((AbsListView) fragment.refreshView.getRefreshableView(), status);
                }
                break;
            default:
                // A response without a message gets the fixed fallback text.
                fragment.showToast(response.getMessage() != null ? response.getMessage() : "网络不给力，请稍后再试");
                break;
        }
    }
}
