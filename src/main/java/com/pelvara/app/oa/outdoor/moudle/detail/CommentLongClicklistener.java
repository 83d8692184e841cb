/*
 * Runs the long-press menu for an activity's comments. show copies the current comment list and
 * offers copy, delete or both, depending on who wrote the comment and whether it has content.
 * Delete goes through a confirmation dialog and then a REST delete of comments/{id} while a
 * loading indicator is shown. On success, or on error code 40012, the comment is removed from the
 * local copy, the cached detail in ActivitiesDetailManager is rewritten or dropped, and a fresh
 * list goes to the UIRefreshListener. The local list is only as current as the last call to show.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.MyPopupMenu;
import com.pelvara.app.oa.comment.MyPopupMenuItem;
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
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentLongClicklistener {
    private Context context;
    private String activityId;
    /**
     * A local copy filled by show. It is the source for both the cache update and the refresh
     * callback.
     */
    private List<Comment> comments = new ArrayList<>();
    //处理复制以及删除功能的弹出菜单
    private MyPopupMenu popupMenu;
    private String sourceType;
    private Comment selectedComment;
    private UIRefreshListener refreshListener;

    public CommentLongClicklistener(Context context, String activityId, String sourceType) {
        this.context = context;
        this.activityId = activityId;
        this.sourceType = sourceType;
        popupMenu = new MyPopupMenu(this.context);
    }

    /**
     * 仅仅在本地删除评论
     */
    private void removeComment(Comment comment) {
        // Removal relies on Comment's equals. If the comment is not found, the cache is still
        // rewritten from the unchanged list. When the last comment goes, the cached detail for
        // activityId and objectType is deleted instead of being stored as an empty list. Any
        // exception is only logged.
        try {
            comments.remove(comment);
            if (comments.isEmpty()) {
                ActivitiesDetailManager.getInstance().deleteDetail(activityId, comment.objectType);
            } else {
                ActivitiesDetailManager.getInstance().updateComments(activityId, comment.objectType,
                        Convert.toJson(comments));
            }
            if (refreshListener != null) {
                // The listener gets a new list, so changes it makes cannot alter the local copy.
                refreshListener.onRefresh(new ArrayList<Comment>(comments));
            }
        } catch (Exception e) {
            PelvaraLog.error("CommentOptionListener", e.toString());
        }
    }

    /**
     * 删除评论以及本地的评论记录
     */
    private void deleteComment(final Comment comment) {
        // The kind of indicator depends on the context's type, and other contexts show none. Both
        // callbacks dismiss it in the same way.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(context.getResources().getString(R.string.please_wait));
        } else if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        PelvaraRestClient.deleteWithAbsCallback(context, "comments/" + comment.id, null, null, new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String msg) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                } else if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                // Code 40012 is handled like success apart from the message: the comment is still
                // removed locally.
                if ("40012".equals(code)) {
                    Toast.makeText(context, R.string.already_delete, Toast.LENGTH_SHORT).show();
                    removeComment(comment);
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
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

    /**
     * 展示复制和删除按钮
     */
    public void show(final View anchor, List<Comment> comments, final Comment selectedComment) {
        // A null or empty list keeps the previous copy instead of clearing it.
        this.selectedComment = selectedComment;
        if (!CollectionUtils.isEmpty(comments)) {
            this.comments.clear();
            this.comments.addAll(comments);
        }
        // A TextView anchor returns before any menu is built, but selectedComment has already been
        // stored.
        if (anchor instanceof TextView) return;

        //没有菜单或没有选中的评论时不处理
        if (!(popupMenu != null && selectedComment != null)) {
            return;
        }
        popupMenu.clearItems();//移除之前的菜单子项
        //根据评论作者和内容添加菜单项
        if (selectedComment.createdByIdInfo != null && selectedComment.createdByIdInfo.id.equals(Account.getInstance().getUserId())) {
            if (!TextUtils.isEmpty(selectedComment.content)) {
                popupMenu.addItem(new MyPopupMenuItem(100, context.getResources().getString(R.string.message_action_copy)));
                popupMenu.addItem(new MyPopupMenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            } else {
                popupMenu.addItem(new MyPopupMenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            }
        } else if (!TextUtils.isEmpty(selectedComment.content)) {
            popupMenu.addItem(new MyPopupMenuItem(100, context.getResources().getString(R.string.message_action_copy)));
        } else {
            return;
        }
        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(new MyPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MyPopupMenu source, int id) {
                    if (id == 101) {
                        // Reads the field at click time, which holds the comment from the most
                        // recent show call.
                        confirmDelete(CommentLongClicklistener.this.selectedComment);
                    } else if (id == 100) {
                        // Copy reads the text from the anchor's comment_content view, not from
                        // selectedComment.content, so the anchor must contain that view for copy
                        // to work.
                        TextView commentContent = anchor.findViewById(R.id.comment_content);
                        if (commentContent != null) {
                            Utils.copyToClipboard(commentContent.getText().toString());
                        } else {
                            PelvaraLog.debug("CommentOptionListener", "something wrong when coping comment content to the clipboard");
                        }
                    }
                }
            });
            popupMenu.showAboveView(anchor);
        }
    }

    public void setUIRefreshListener(UIRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void confirmDelete(final Comment comment) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
        // The word is "评论" only when the comment is not a reply and sourceType parses to 103 or
        // 107; otherwise it is "回复". For example, sourceType "107" with a null replyToIdInfo gives
        // "评论".
        builder.content(String.format(context.getResources().getString(R.string.ensure_delete_reply),
                (comment.replyToIdInfo == null &&
                        (103 == StringUtils.toInt(sourceType)
                                || 107 == StringUtils.toInt(sourceType))
                ) ? "评论" : "回复"));
        builder.positiveText(context.getResources().getString(R.string.okay_action));
        builder.negativeText(context.getResources().getString(R.string.cancel_action));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Deletes the comment passed into confirmDelete, which the dialog callback keeps
                // even if show is called again before the user confirms.
                deleteComment(comment);
            }
        });
        builder.build().show();
    }

    public interface UIRefreshListener {
        void onRefresh(List<Comment> latestComments);
    }
}
