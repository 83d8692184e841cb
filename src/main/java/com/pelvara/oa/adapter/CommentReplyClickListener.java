package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.View;

import com.pelvara.oa.CrmFollowUpActivity;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * The reply area of a follow-up record opens the record to reply there; its detail is reloaded
 * when that screen returns (request 4111).
 */
public class CommentReplyClickListener implements View.OnClickListener {

    private final CrmCommentAdapter adapter;
    private final CrmCommentModel comment;

    public CommentReplyClickListener(CrmCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickToReply != null) {
            adapter.clickToReply.onCommentClick(comment);
        }
        ((Activity) adapter.context).startActivityForResult(CrmFollowUpActivity.newIntent(adapter.context, comment), 4111);
    }
}
