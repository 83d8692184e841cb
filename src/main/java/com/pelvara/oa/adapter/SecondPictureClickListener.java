package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * The second picture of an opportunity comment opens the comment's pictures there.
 */
public class SecondPictureClickListener implements View.OnClickListener {

    private final OpportunityCommentAdapter adapter;
    private final CrmCommentModel comment;

    public SecondPictureClickListener(OpportunityCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        CommentPictures.show(adapter.context, comment, 1);
    }
}
