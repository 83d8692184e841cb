package com.pelvara.oa;

import com.pelvara.oa.net.GetCommentsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the comments for WorkDetailActivity: they are shown (unread first, hidden ones
 * behind the "more" bar).
 */
class CommentsResponseHandler implements BasicResponse.APIFinishCallback {
    private final WorkDetailActivity activity;

    CommentsResponseHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.loadingBar.setVisibility(android.view.View.GONE);
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetCommentsApi.GetCommentApiResponse
                && ((GetCommentsApi.GetCommentApiResponse) response).mCommentsJsonObj != null) {
            activity.bindComments(((GetCommentsApi.GetCommentApiResponse) response).mCommentsJsonObj);
        }
    }
}
