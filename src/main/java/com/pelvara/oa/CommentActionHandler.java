package com.pelvara.oa;

import com.pelvara.oa.model.Comment;

/**
 * After a comment of WorkDetailActivity was deleted, the comments are loaded again.
 */
class CommentActionHandler implements CommentLongClickListener.CommentChangeListener {
    private final WorkDetailActivity activity;

    CommentActionHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentDeleted(Comment comment) {
        activity.loadComments();
    }
}
