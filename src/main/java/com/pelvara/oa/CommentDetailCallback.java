/*
 * Swaps the reloaded follow-up record into the comments list of CustomerDetailActivity, at the
 * position of currentComment, and redraws the adapter.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi$GetCommentDetailByObjectId;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to reloading one follow-up record after it was opened from CustomerDetailActivity: the
 * fresh record replaces the shown one.
 */
class CommentDetailCallback implements BasicResponse.APIFinishCallback {
    private final CustomerDetailActivity activity;

    CommentDetailCallback(CustomerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Nothing happens when the screen is closing, when the call failed, or when the answer is
        // of another type.
        if (activity.isFinishing() || !ApiResults.ok(response)
                || !(response instanceof CrmCommentDetailApi$GetCommentDetailByObjectId)) {
            return;
        }
        CrmCommentModel fresh = ((CrmCommentDetailApi$GetCommentDetailByObjectId) response).commentModel;
        if (fresh == null || activity.currentComment == null) {
            return;
        }
        // The position comes from indexOf, so CrmCommentModel's equals decides the match. If
        // currentComment is no longer in the list, the fresh record is dropped and currentComment
        // keeps the old one.
        int index = activity.comments.indexOf(activity.currentComment);
        if (index >= 0) {
            activity.comments.set(index, fresh);
            activity.currentComment = fresh;
            activity.commentAdapter.notifyDataSetChanged();
        }
    }
}
