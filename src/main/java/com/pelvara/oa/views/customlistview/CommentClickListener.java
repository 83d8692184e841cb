package com.pelvara.oa.views.customlistview;

import com.pelvara.oa.model.Comment;

/**
 * Told which comment of a HeaderAdapter the user wants to answer.
 */
public interface CommentClickListener {

    void onCommentClick(Comment comment);
}
