package com.pelvara.oa;

import com.pelvara.oa.net.SearchByTypeApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the next page of SearchByTypeActivity's results: it is appended to the list; a
 * failure tells the server's message.
 */
class SearchResponseHandler implements BasicResponse.APIFinishCallback {
    private final SearchByTypeActivity activity;

    SearchResponseHandler(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.refreshLayout.onRefreshComplete();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof SearchByTypeApi.SearchByTypeApiResponse) {
            activity.listData.addAll(((SearchByTypeApi.SearchByTypeApiResponse) response).mList);
            activity.adapter.notifyDataSetChanged();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
