/*
 * Serves as both the click handler and the network callback. A tap sends a like request for the
 * comment's id, and a successful reply makes the adapter fetch that comment's detail into the same
 * holder.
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
 * The like area of a follow-up record likes it or takes the like back; the record's detail is
 * then reloaded to show the new count.
 */
public class CommentLikeClickListener implements View.OnClickListener, BasicResponse.APIFinishCallback {

    private final CrmCommentAdapter adapter;
    private final CrmCommentModel comment;
    private final CommentViewHolder holder;

    public CommentLikeClickListener(CrmCommentAdapter adapter, CrmCommentModel comment, CommentViewHolder holder) {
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
        // The handler is built with the api and this object before execute runs; the handler
        // itself is not kept here.
        new PelvaraHttpResponseHandler(api, this);
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Status 0 counts as success. A null response or any other status leaves the row as it
        // was, with no retry and no message.
        if (response != null && response.status == 0) {
            adapter.getCrmCommentDetail(comment, holder);
        }
    }
}
