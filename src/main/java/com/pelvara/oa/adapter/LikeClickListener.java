/*
 * One object serves as both the click handler and the API callback for one comment's like. A tap
 * sends a like request carrying the comment id, and the server reply drives the local change. Only
 * after status 0 does it flip isLike, adjust the count and have the adapter redraw the row and
 * recheck the like state. A failed or null reply leaves everything as it was.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.CrmLikeModel;
import com.pelvara.oa.net.CrmNet.CrmLikeApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * The like area of an opportunity comment likes it or takes the like back, and redraws the row's
 * like state once the server has it.
 */
public class LikeClickListener implements View.OnClickListener, BasicResponse.APIFinishCallback {

    private final OpportunityCommentAdapter adapter;
    private final CrmCommentModel comment;
    private final OpportunityCommentViewHolder holder;

    public LikeClickListener(OpportunityCommentAdapter adapter, CrmCommentModel comment, OpportunityCommentViewHolder holder) {
        this.adapter = adapter;
        this.comment = comment;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CrmLikeModel like = new CrmLikeModel();
        like.setObjectId(comment.getId());
        like.setObjectType(407);
        CrmLikeApi api = new CrmLikeApi(like);
        // The handler links this object to the api as its callback; it is created before execute.
        new PelvaraHttpResponseHandler(api, this);
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (response == null || response.status != 0) {
            return;
        }
        // The same request serves for like and unlike; the local isLike alone decides which way
        // the flip goes.
        if (comment.getIsLike() == 1) {
            comment.setIsLike(0);
            // Example: isLike 1 with likeCount 3 becomes isLike 0 and 2, and max keeps a count of
            // 0 from going to -1; isLike 0 with count 3 becomes 1 and 4.
            comment.setLikeCount(Math.max(0, comment.getLikeCount() - 1));
        } else {
            comment.setIsLike(1);
            comment.setLikeCount(comment.getLikeCount() + 1);
        }
        adapter.showIsLike(holder, comment);
        adapter.judgeIsLiked(comment);
    }
}
