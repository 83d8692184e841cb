package com.pelvara.oa;

import com.pelvara.oa.model.Comment;

/**
 * The reply mark of a comment on ScheduleDetailActivity: opens the comment form for the schedule.
 */
class CommentClickListener implements com.pelvara.oa.views.customlistview.CommentClickListener {
    private final ScheduleDetailActivity activity;

    CommentClickListener(ScheduleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentClick(Comment comment) {
        activity.presenter.onCommentClick();
    }
}
