/*
 * Handles long presses on comment list rows. It builds a popup with copy and/or delete entries,
 * depending on whether the signed-in account wrote the comment and whether the comment has text. A
 * delete is confirmed in a dialog and then sent to the REST delete endpoint. On success, or on
 * error code 40012, the comment is removed from the shared list given to the constructor. That
 * list is changed in place, the cached detail record for ownerId is rewritten or deleted, and the
 * refresh listener gets a copy of what remains. Control runs from onItemLongClick to the menu
 * click, then showDeleteDialog, deleteComment and removeComment.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentOptionListener implements AdapterView.OnItemLongClickListener {

    private Context context;
    private String ownerId;
    private String moduleType;
    /**
     * This is the caller's own list object, not a copy, and removeComment deletes from it
     * directly. Whoever displays the same list therefore sees each removal.
     */
    private List<Comment> comments;
    /**
     * Created once in the constructor and reused for every long press, so its items must be
     * cleared and rebuilt on each press.
     */
    private MyPopupMenu popupMenu;
    /**
     * Optional: when null, a removal still updates the list and the cache, but nothing is
     * notified.
     */
    private UIRefreshListener refreshListener;

    public CommentOptionListener(Context context, String ownerId, String moduleType, List<Comment> comments) {

        this.context = context;
        this.ownerId = ownerId;
        this.comments = comments;
        this.moduleType = moduleType;
        this.popupMenu = new MyPopupMenu(this.context);
    }

    /**
     * Runs only after the server confirmed the delete or answered 40012. List.remove matches by
     * Comment.equals. When the list becomes empty, the cached detail is deleted rather than stored
     * as an empty JSON array. Otherwise the remaining list is serialized and saved under ownerId
     * and the removed comment's objectType.
     */
    private void removeComment(Comment removedComment) {
        try {
            comments.remove(removedComment);
            if (comments.isEmpty()) {
                ActivitiesDetailManager.getInstance().deleteDetail(ownerId, removedComment.objectType);
            } else {
                // update the comments
                ActivitiesDetailManager.getInstance().updateComments(ownerId, removedComment.objectType,
                        Convert.toJson(comments));
            }
            // A new ArrayList is passed so that changes the listener makes to it do not reach the
            // list this class removes from.
            if (refreshListener != null) {
                refreshListener.onRefresh(new ArrayList<>(comments));
            }
        } catch (Exception e) {
            PelvaraLog.error("CommentOptionListener", e.toString());
        }
    }

    /**
     * Shows a progress indicator suited to whichever activity type the context is, then sends
     * DELETE comments/{id}. Both callbacks hide the indicator before reacting. A context of
     * neither type gets no indicator at all.
     */
    private void deleteComment(final Comment comment) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(context.getResources().getString(R.string.please_wait));
        } else if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        PelvaraRestClient.delete(context, "comments/" + comment.id, null,
                null, new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        } else if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        // Code 40012 is handled like a success: the already-deleted message is
                        // shown and the comment is removed locally so the list matches the server.
                        // Any other error shows the server's message and keeps the comment.
                        if ("40012".equals(code)) {
                            Toast.makeText(context, R.string.already_delete, Toast.LENGTH_SHORT).show();
                            removeComment(comment);
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        } else if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        Toast.makeText(context, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                        removeComment(comment);
                    }
                });
    }

    public void setRefreshListener(UIRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Asks for confirmation before deleting. The label formatted into the prompt is 评论 only for a
     * top-level comment (no replyToIdInfo) when the parsed moduleType is 103 or 107. Every other
     * case uses 回复.
     */
    public void showDeleteDialog(final Comment comment) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        String type = null;
        if (comment.replyToIdInfo == null &&
                (StringUtils.toInt(moduleType) == 103 ||
                        StringUtils.toInt(moduleType) == 107)) {
            type = "评论";
        } else {
            type = "回复";
        }
        dialog.content(String.format(context.getResources().getString(R.string.ensure_delete_reply), type));
        dialog.positiveText(context.getResources().getString(R.string.okay_action));
        dialog.negativeText(context.getResources().getString(R.string.cancel_action));
        // Only the positive button leads to deleteComment; the negative button has no handler
        // attached.
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteComment(comment);
            }
        });
        dialog.build().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        if (view instanceof TextView) {
            return false;
        }
        // The item is cast before the view-type check, so any position that reaches here must hold
        // a Comment.
        final Comment comment = (Comment) (parent.getAdapter().getItem(position));
        // 只处理普通评论项
        int type = parent.getAdapter().getItemViewType(position);
        if (type != 0) {
            return false;
        }

        if (popupMenu == null) return false;
        // Removes the entries left from the previous long press, since the same menu object is
        // reused.
        popupMenu.clearItems();

        // The author, matched by user id against the signed-in account, always gets Delete, plus
        // Copy when there is text. Other users get only Copy. Item id 100 means copy and 101 means
        // delete, and the click handler below matches on these ids.
        if (comment.createdByIdInfo != null &&
                TextUtils.equals(comment.createdByIdInfo.id, Account.getInstance().getUserId())) {
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addItem(new MyPopupMenuItem(100,
                        context.getResources().getString(R.string.message_action_copy)));
                popupMenu.addItem(new MyPopupMenuItem(101,
                        context.getResources().getString(R.string.message_action_delete)));
            } else {
                popupMenu.addItem(new MyPopupMenuItem(101,
                        context.getResources().getString(R.string.message_action_delete)));
            }
        } else {
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addItem(new MyPopupMenuItem(100,
                        context.getResources().getString(R.string.message_action_copy)));
            } else {
                return true; // nothing to copy or delete
            }
        }
        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(new MyPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MyPopupMenu menu, int itemId) {
                    if (itemId == 101) {
                        showDeleteDialog(comment);
                    } else if (itemId == 100) {
                        // Copy reads the text from the pressed row's comment_content view rather
                        // than from comment.content, so it copies exactly what the row shows. If
                        // the row has no such view, only a warning is logged.
                        TextView contentText = view.findViewById(R.id.comment_content);
                        if (contentText != null) {
                            Utils.copyToClipboard(contentText.getText().toString());
                        } else {
                            PelvaraLog.warn("CommentOptionListener", "something wrong when coping comment content to the clipboard");
                        }
                    }
                }
            });
            // The click listener is set again on every press so that it captures this press's
            // comment and row view.
            popupMenu.showAboveView(view);
        }
        return true;
    }

    /**
     * Called after each local removal with a snapshot of the remaining comments, which may be
     * empty.
     */
    public interface UIRefreshListener {
        void onRefresh(List<Comment> refreshedComments);
    }
}
