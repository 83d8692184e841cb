package com.pelvara.oa.fragment;

import android.widget.BaseAdapter;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.sdk.model.ModelResponse;

import java.util.List;

/**
 * Applies a server answer to a feed list on the UI thread: new rows are read again from the local
 * store, an empty first page empties the list, a failure shows its message.
 */
abstract class FeedResponseRunnable implements Runnable {
    private final PageListFragment<?, ?> fragment;
    private final ModelResponse response;

    FeedResponseRunnable(PageListFragment<?, ?> fragment, ModelResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    abstract List<Activities> list();

    abstract BaseAdapter adapter();

    abstract void reload();

    @Override
    public void run() {
        if (fragment.getActivity() == null || adapter() == null) {
            return;
        }
        if (fragment.refreshView != null) {
            fragment.refreshView.onRefreshComplete();
        }
        if (response == null) {
            return;
        }
        switch (response.getStatus()) {
            case ModelResponse.STATUS_NETWORK_OK:
            case ModelResponse.STATUS_LOCAL_OK:
                reload();
                break;
            case ModelResponse.STATUS_NETWORK_EMPTY:
                list().clear();
                adapter().notifyDataSetChanged();
                break;
            case ModelResponse.STATUS_LOCAL_EMPTY:
            case ModelResponse.STATUS_NO_MORE_DATA:
                break;
            default:
                fragment.showToast(response.getMessage() != null ? response.getMessage() : "网络不给力，请稍后再试");
                break;
        }
    }
}
