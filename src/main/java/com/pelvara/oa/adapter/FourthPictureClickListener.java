package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * The fourth picture of an opportunity comment opens the comment's pictures there.
 */
public class FourthPictureClickListener implements View.OnClickListener {

    private final OpportunityCommentAdapter adapter;
    private final CrmCommentModel comment;

    public FourthPictureClickListener(OpportunityCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        CommentPictures.show(adapter.context, comment, 3);
    }
}
