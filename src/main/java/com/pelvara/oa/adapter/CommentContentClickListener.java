package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.View;

import com.pelvara.oa.CrmFollowUpActivity;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * The text of a follow-up record opens the record; its detail is reloaded when the record
 * screen returns (request 4113).
 */
public class CommentContentClickListener implements View.OnClickListener {

    private final CrmCommentAdapter adapter;
    private final int position;

    public CommentContentClickListener(CrmCommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CrmCommentModel comment = adapter.list.get(position);
        if (adapter.clickToReply != null) {
            adapter.clickToReply.onCommentClick(comment);
        }
        ((Activity) adapter.context).startActivityForResult(CrmFollowUpActivity.newIntent(adapter.context, comment), 4113);
    }
}
