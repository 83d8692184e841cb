/*
 * Runs when a record's detail request finishes. On status 0 it copies the like flag and the like
 * and reply counts from the fetched record onto the row's record. It then has the adapter redraw
 * the like state in the holder, check the like, and refresh the list.
 */
package com.pelvara.oa.adapter;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi$GetCommentDetailByObjectId;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Takes a follow-up record's fresh like and reply counts into the row and tells the like state.
 */
public class CrmCommentDetailResponseHandler implements BasicResponse.APIFinishCallback {

    private final CrmCommentAdapter adapter;
    private final CrmCommentModel comment;
    private final CommentViewHolder holder;

    public CrmCommentDetailResponseHandler(CrmCommentAdapter adapter, CrmCommentModel comment, CommentViewHolder holder) {
        this.adapter = adapter;
        this.comment = comment;
        this.holder = holder;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (response == null || response.status != 0) {
            return;
        }
        // The response object is the detail api itself, which carries the fetched record.
        CrmCommentModel fresh = ((CrmCommentDetailApi$GetCommentDetailByObjectId) response).commentModel;
        // Only these three values are copied; the row's other record data stays as it was.
        comment.setIsLike(fresh.getIsLike());
        comment.setLikeCount(fresh.getLikeCount());
        comment.setReplyCount(fresh.getReplyCount());
        adapter.showIsLike(holder, comment);
        adapter.judgeIsLiked(comment);
        adapter.notifyDataSetChanged();
    }
}
