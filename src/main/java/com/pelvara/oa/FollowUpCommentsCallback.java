/*
 * Replaces the reply list of CrmFollowUpActivity with the fetched replies, keeps the record's
 * reply count in step, and refreshes the adapter; a failure shows a toast.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.GetCrmCommentsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the replies to a follow-up record (CrmFollowUpActivity): they replace the
 * shown ones.
 */
class FollowUpCommentsCallback implements BasicResponse.APIFinishCallback {
    private final CrmFollowUpActivity activity;

    FollowUpCommentsCallback(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // A finishing activity is not updated, so a late answer never touches a closing screen's
        // list.
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetCrmCommentsApi.GetCrmCommentApiResponse) {
            activity.replies.clear();
            activity.replies.addAll(((GetCrmCommentsApi.GetCrmCommentApiResponse) response).commentList);
            // The count is taken from the replies actually received, so it matches the list; five
            // replies give a reply count of 5.
            activity.comment.setReplyCount(activity.replies.size());
            activity.adapter.setChatList(activity.replies);
            activity.adapter.notifyDataSetChanged();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
