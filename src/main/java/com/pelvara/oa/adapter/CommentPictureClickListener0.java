package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * Picture slot 0 of a follow-up record opens the record's pictures at that picture.
 */
public class CommentPictureClickListener0 implements View.OnClickListener {

    private final CrmCommentAdapter adapter;
    private final CrmCommentModel comment;

    public CommentPictureClickListener0(CrmCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        CommentPictures.open(adapter.context, comment, 0);
    }
}
