/*
 * Builds the comment form's launch intent from the detail screen's object type and id, adds the
 * tapped comment's id and author only when a comment is given, and starts the form for a result
 * under request code 1000.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.model.Comment;

/**
 * The reply mark of a comment on WorkDetailActivity: opens the comment form answering its author.
 */
class CommentUserClickListener implements com.pelvara.oa.views.customlistview.CommentClickListener {
    private final WorkDetailActivity activity;

    CommentUserClickListener(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentClick(Comment comment) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("flag", WorkDetailFlags.commentFlag(activity.objectType));
        intent.putExtra("objectId", activity.objectId);
        // A null comment still opens the form; only the flag and object id are sent, with no "id"
        // or "replyToId" extras.
        if (comment != null) {
            intent.putExtra("id", comment.id);
            intent.putExtra("replyToId", comment.createdById);
        }
        activity.startActivityForResult(intent, 1000);
    }
}
