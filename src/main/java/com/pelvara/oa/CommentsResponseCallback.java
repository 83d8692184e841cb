package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.CustomerCommentsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to a page of the customer's follow-up records for CustomerDetailActivity: a first page
 * (offset 0) replaces the list, a later one is appended.
 */
class CommentsResponseCallback implements BasicResponse.APIFinishCallback {
    private final CustomerDetailActivity activity;
    private final int offset;

    CommentsResponseCallback(CustomerDetailActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof CustomerCommentsApi.GetAllCommentsResponse) {
            activity.processList(((CustomerCommentsApi.GetAllCommentsResponse) response).commentList, offset == 0);
        } else {
            activity.loadingProgress.setVisibility(android.view.View.GONE);
            activity.refreshableList.onRefreshComplete();
            ApiResults.toastFailure(activity, response);
        }
    }
}
