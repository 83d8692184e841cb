package com.pelvara.oa;

import com.pelvara.oa.model.Comment;

/**
 * After a comment of ScheduleDetailActivity was deleted, the comments are loaded again.
 */
class CommentLoadListener implements CommentLongClickListener.CommentChangeListener {
    private final ScheduleDetailActivity activity;

    CommentLoadListener(ScheduleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentDeleted(Comment comment) {
        activity.presenter.loadComments();
    }
}
