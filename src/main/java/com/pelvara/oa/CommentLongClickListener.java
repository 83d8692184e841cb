/*
 * Shows a long-press menu for comments and runs the chosen action. Which items appear depends on
 * whether the comment's createdById is the signed-in user. Copying writes to the system clipboard.
 * Deleting calls the server and, on success, removes the comment from the list shared with the
 * screen and then tells the registered CommentChangeListener.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.Comment;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.DeleteCommentApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.List;

/**
 * A long press on a comment of ScheduleDetailActivity or WorkDetailActivity: "复制" copies its text;
 * the author also gets "删除" (DELETE comments/{id}), after which the screen is told to reload.
 */
class CommentLongClickListener implements AdapterView.OnItemLongClickListener {

    /** Told after a comment was deleted. */
    interface CommentChangeListener {
        void onCommentDeleted(Comment comment);
    }

    /**
     * Only the Activity type is kept, so both constructors lead to the same behaviour from here
     * on.
     */
    private final Activity activity;
    private final String objectId;
    /**
     * This is the list handed in by the screen. A successful delete removes the comment from it
     * before the listener runs.
     */
    private final List<Comment> comments;
    /**
     * Either setter writes this one field, so the last call wins. It may stay null, in which case
     * a delete only changes the list.
     */
    private CommentChangeListener changeListener;

    CommentLongClickListener(ScheduleDetailActivity activity, String objectId, List<Comment> comments) {
        this.activity = activity;
        this.objectId = objectId;
        this.comments = comments;
    }

    CommentLongClickListener(WorkDetailActivity activity, String objectId, List<Comment> comments) {
        this.activity = activity;
        this.objectId = objectId;
        this.comments = comments;
    }

    void setCommentLoadListener(CommentChangeListener listener) {
        this.changeListener = listener;
    }

    void setActionListener(CommentChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // System comments ("1") and rows that are not comments get no menu. Returning false leaves
        // the long press unhandled.
        if (!(item instanceof Comment) || "1".equals(((Comment) item).isSystemComment)) {
            return false;
        }
        final Comment comment = (Comment) item;
        boolean mine = YXUser.isCurrentUserId(activity, comment.createdById);
        // Item indexes map to actions: 0 is copy and 1 is delete. Delete is only offered for the
        // user's own comments.
        String[] actions = mine ? new String[]{"复制", "删除"} : new String[]{"复制"};
        new AlertDialog.Builder(activity)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 deletes. That index can only be 1, which only the
                        // author is offered.
                        if (which == 0) {
                            copy(comment);
                        } else {
                            delete(comment);
                        }
                    }
                }).show();
        return true;
    }

    private void copy(Comment comment) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null content is copied as an empty string, so the clip never carries null text.
            clipboard.setPrimaryClip(ClipData.newPlainText("comment", comment.content == null ? "" : comment.content));
        }
    }

    private void delete(final Comment comment) {
        DeleteCommentApi api = new DeleteCommentApi(comment.id);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                // On failure the list and the listener are left alone, and only the server's error
                // is shown.
                if (ApiResults.ok(response)) {
                    comments.remove(comment);
                    if (changeListener != null) {
                        changeListener.onCommentDeleted(comment);
                    }
                } else {
                    ApiResults.toastFailure(activity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
