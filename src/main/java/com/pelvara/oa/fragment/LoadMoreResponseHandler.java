/*
 * Ends a pull-up feed request of ContactFeedListFragment, but only while the fragment still has an
 * activity. It first stops the pull-up spinner. A successful non-empty page is then appended and
 * pageIndex advanced, while an empty page or any failure shows a toast.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.R;
import com.pelvara.oa.net.ContactFeedListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of a pull-up feed request of ContactFeedListFragment: appends the page and moves the
 * page index on.
 */
class LoadMoreResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContactFeedListFragment fragment;

    LoadMoreResponseHandler(ContactFeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A detached fragment gets no view updates at all.
        if (fragment.getActivity() == null) {
            return;
        }
        // Runs before any branch, so the list never stays in its loading state, whatever the
        // answer.
        fragment.refreshListView.onRefreshComplete();
        if (response != null && response.status == 0 && response instanceof ContactFeedListApi.ContactFeedListApiResponse) {
            ContactFeedListApi.ContactFeedListApiResponse feedResponse = (ContactFeedListApi.ContactFeedListApiResponse) response;
            // An empty page leaves pageIndex as it is, so the next pull-up asks for that same page
            // again.
            if (feedResponse.mList.isEmpty()) {
                fragment.showToast(R.string.no_more_data);
                return;
            }
            // Advanced only once a page actually arrived.
            fragment.pageIndex++;
            fragment.appendFeeds(feedResponse.mList);
        } else {
            fragment.showToast(R.string.network_connect_error);
        }
    }
}
