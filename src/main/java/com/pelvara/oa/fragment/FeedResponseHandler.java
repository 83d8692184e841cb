package com.pelvara.oa.fragment;

import com.pelvara.oa.R;
import com.pelvara.oa.net.ContactFeedListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of a first-page feed request of ContactFeedListFragment: replaces the list, takes the
 * total, and caches the page for the type. Errors are told only when the user started the load.
 */
class FeedResponseHandler implements BasicResponse.APIFinishCallback {
    private final ContactFeedListFragment fragment;
    private final boolean fromUser;
    private final boolean reload;
    private final String type;

    FeedResponseHandler(ContactFeedListFragment fragment, boolean fromUser, boolean reload, String type) {
        this.fragment = fragment;
        this.fromUser = fromUser;
        this.reload = reload;
        this.type = type;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.refreshListView.onRefreshComplete();
        if (response != null && response.status == 0 && response instanceof ContactFeedListApi.ContactFeedListApiResponse) {
            ContactFeedListApi.ContactFeedListApiResponse feedResponse = (ContactFeedListApi.ContactFeedListApiResponse) response;
            try {
                fragment.totalCount = Integer.parseInt(feedResponse.mTotal);
            } catch (NumberFormatException e) {
                fragment.totalCount = feedResponse.mList.size();
            }
            // A reply for another type than the one now chosen is dropped.
            if (!type.equals(String.valueOf(fragment.currentType))) {
                return;
            }
            fragment.fetchedList = feedResponse.mList;
            fragment.resetPageIndex();
            fragment.showFeeds(feedResponse.mList);
            fragment.saveFeeds(type, feedResponse.mList);
        } else {
            if (reload) {
                fragment.contentContainer.setVisibility(android.view.View.VISIBLE);
                fragment.loadingView.setVisibility(android.view.View.GONE);
            }
            if (fromUser) {
                fragment.showToast(R.string.network_connect_error);
            }
        }
    }
}
