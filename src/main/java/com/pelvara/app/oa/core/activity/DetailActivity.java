/*
 * Base screen for a single object picked out by objectId and objectType, with a header, likes,
 * attachments and a comment list under it. onCreate inflates the layout and builds a read-only
 * AssociateProcessor. It then runs initView, initToolbar and initData. initData first shows any
 * cached detail and comments from ActivitiesDetailManager, then asks the subclass to refreshDetail
 * and loads comments over REST; those comments are shown and written back to the cache. Subclasses
 * provide the type code, detail rendering, refresh, reply handling and, optionally, the detail
 * model and header view. The options menu depends on menuFlags, collected and ownerId, and a
 * confirmed delete calls the REST API, clears the cache, sets a result, finishes and notifies
 * listeners by local broadcast and EventBus.
 */
package com.pelvara.app.oa.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.CommentOptionListener;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.dialog.LikesDialog;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.listener.DirectionScrollListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Abstract base for the detail screens; it handles its own button clicks (reply bar and like
 * button) in onClick.
 */
public abstract class DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult whenever a tapped comment opens
     * CommentActivity, from either the adapter's comment callback or a list item click.
     */
    public static final int COMMENTFLAG = 1000;
    protected String objectId;
    protected String objectType;
    protected String ownerId;
    protected boolean collected = false;
    /**
     * Only the bit with value 2 is tested in onPrepareOptionsMenu: with 3 (binary 11) the
     * collect/delete/more items are adjusted, and with the default 1 they keep their menu-resource
     * visibility. Change it through setMenuFlags so the menu is rebuilt.
     */
    protected int menuFlags = 1;
    protected HeaderAdapter adapter;
    protected AppBarLayout appBarLayout;
    protected View headerLayout;
    protected View noCommentLayout;
    protected ProgressBar progressBar;
    /**
     * Read by isLikedByCurrentUser; when null, the current user counts as not having liked the
     * object.
     */
    protected ArrayList<BasicDetailModel.Liker> likers;
    protected TextView attachmentCountView;
    /**
     * Parsed to an int in toggleLike to work out the new like count; an empty value counts as 0.
     */
    protected String likeCount;
    protected String title;
    protected ListView commentListView;
    // 查看点赞列表
    protected LikesDialog likesDialog;
    protected LayoutInflater layoutInflater;
    /**
     * The full comment list in server order. showComments clears and refills this same instance
     * rather than replacing it, because CommentOptionListener gets this reference in initView and
     * must see later updates.
     */
    protected ArrayList<Comment> comments = new ArrayList<>();
    /**
     * The subset shown while the list is collapsed; the expand row switches the adapter between
     * this list and comments.
     */
    protected ArrayList<Comment> visibleComments = new ArrayList<>();
    protected AssociateProcessor associateProcessor;
    protected View likeLayout;
    protected ImageView likeButton;
    protected TextView likeContentView;
    protected TextView emptyText;
    protected View expendLayout;
    protected TextView expendTipText;
    protected ImageView commentArrow;
    protected TextView bottomLayout;
    protected View commentLayoutLine;
    /**
     * Rebuilt by CommentUtils.buildCommentMap on every non-empty showComments and handed to the
     * adapter as comment metadata.
     */
    private Map<String, Comment> commentMap = new HashMap<>();
    private List<Comment> unreadComments = new ArrayList<>();
    protected LinearLayout headerContainer;
    protected AttachmentContainer attachmentContainer;
    protected boolean hasAttachments;

    public static final int RESULTCODE = 101;
    /**
     * Pixel distance for scrollToAttachments; it stays 0 until getViewYLocationOnScreen computes
     * it.
     */
    protected int scrollOffset;
    /**
     * Set to true just before scrolling when the attachment count badge is tapped.
     */
    protected boolean scrollToAttachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id.
        setContentView(R.layout.activity_work_detail);
        layoutInflater = LayoutInflater.from(this);
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
        // Built in read-only mode; its bus registration is released in onDestroy.
        builder.editable(false);
        associateProcessor = builder.build();
        initView();
        initToolbar();
        // initData runs last because showComments, which it can call right away from the cache,
        // needs noCommentLayout, adapter and the other views bound by initView.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (associateProcessor != null) {
            associateProcessor.unregisterBus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.collect) {
            // Base getDetailModel returns null, while collectDetail reads fields of the model for
            // every supported type code. A subclass that shows the collect item therefore has to
            // override getDetailModel.
            collectDetail(getDetailModel());
        } else if (item.getItemId() == R.id.delete) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // The object title is put into the confirmation text.
            builder.content(String.format(getString(R.string.activity_delete_dialog), title));
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            // Deletion happens only on the positive button; cancel just closes the dialog.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteActivity();
                }
            });
            builder.build().show();
        }
        // Falls through to the superclass even for handled items, so toolbar handling in the base
        // class still runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if ((menuFlags & 2) == 2) {
            MenuItem collect = menu.findItem(R.id.collect);
            // Once the object is collected the collect item is hidden.
            collect.setVisible(!collected);

            // Only the owner of the object sees delete.
            boolean isCurrentUserId = Account.getInstance().isCurrentUserId(ownerId);//判断是否是创建者
            MenuItem del = menu.findItem(R.id.delete);
            del.setVisible(isCurrentUserId);
            MenuItem more = menu.findItem(R.id.more);
            // The overflow entry is shown only if at least one child item is visible; for example,
            // an already collected object viewed by a non-owner hides collect, delete and more.
            more.setVisible(collect.isVisible() || del.isVisible());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 收藏类型
     *
     * @param detail
     */
    private void collectDetail(BasicDetailModel detail) {
        // Codes 101, 104, 105 and 602 share the generic collect call built from base model fields,
        // 106 uses outdoor fields, and any other code does nothing.
        int objectType = StringUtils.toInt(this.objectType);
        switch (objectType) {
            case 101:
            case 104:
            case 105:
            case 602:
                CollectionUtil.collectRAP(this, progressBar, this.objectType, detail.id,
                        detail.createdById, detail.title, detail.content, detail.attachments, detail.newAttachments);
                break;
            case 106:
                // For type 106 the subclass's getDetailModel has to return an OutdoorDetail, or
                // this cast throws.
                OutdoorDetail outdoorDetail = (OutdoorDetail) detail;
                CollectionUtil.collectOutdoor(this, progressBar, outdoorDetail.id,
                        outdoorDetail.createdById, outdoorDetail.title, outdoorDetail.place, outdoorDetail.poi,
                        outdoorDetail.endAt + "", outdoorDetail.attachments, outdoorDetail.newAttachments);
                break;
        }

    }

    /**
     * 获取详情Model
     *
     * @return
     */
    protected BasicDetailModel getDetailModel() {
        return null;
    }

    /**
     * The cached entry is removed under the field objectType, while the hook receives the
     * parameter. The result is set to 10002 before finishing so the caller can tell that a delete
     * happened.
     */
    protected void finishAfterDelete(String objectType) {
        ActivitiesDetailManager.getInstance().deleteDetail(objectId, this.objectType);
        onLocalDeleted(objectType);
        setResult(10002);
        DetailActivity.this.finish();
    }

    /**
     * No-op hook that subclasses can override to clean up their own local state after a delete.
     */
    protected void onLocalDeleted(String objectType) {
    }

    /**
     * 获取对象所属路径
     */
    protected String getObjectPath(String objectType) {
        // Maps a type code to its REST resource path, for example 103 to "project/v2/tasks", so
        // the delete goes to "project/v2/tasks/" plus the id. Codes with no entry, such as 107,
        // return null, and deleteActivity then sends nothing.
        String path = null;
        if (StringUtils.toInt(objectType) == 101) {
            path = "reports";
        } else if (StringUtils.toInt(objectType) == 104) {
            path = "announcements";
        } else if (StringUtils.toInt(objectType) == 105) {
            path = "posts";
        } else if (StringUtils.toInt(objectType) == 106) {
            path = "outdoor";
        } else if (StringUtils.toInt(objectType) == 103) {
            path = "project/v2/tasks";
        } else if (StringUtils.toInt(objectType) == 602) {
            path = "project/projects/news";
        }
        return path;
    }

    /**
     * 获取对象的code
     */
    protected abstract int getObjectTypeCode();

    /**
     * 显示详情
     *
     * @param responseBodyStr
     */
    protected abstract void showDetailContent(String responseBodyStr);

    /**
     * 从网络获取评论
     */
    protected void fetchComments() {
        // Comments are looked up by the object's type and id, the same pair used as the cache key.
        Map<String, String> requestParams = new HashMap<>(2);
        requestParams.put("objectType", objectType);
        requestParams.put("objectId", objectId);
        PelvaraRestClient.get(this, "comments/list/withLog", requestParams, new WbgResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onSuccess(final WbgResponse<List<Comment>> response) {
                // The list is shown first, then serialized and stored in a Bolts background task
                // so that JSON encoding and the database write run off the calling thread.
                showComments(response.data);

                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // cacheComments skips null or empty lists, so an empty server reply leaves
                        // the earlier cached comments in place.
                        cacheComments(objectId, objectType, response.data);
                        return null;
                    }
                });
            }
        });
    }

    /**
     * 需要展示的评论
     * unreadCount小于等于2的时候，展示最新评论
     * unreadCount大于2的时候，展示未读评论
     *
     * @param commentsList
     */
    @SuppressWarnings("unchecked")
    protected void showComments(List<Comment> commentsList) {
        // Selection rule with examples: 3 or fewer comments are all shown. With 5 comments of
        // which 3 are unread, those 3 unread are shown wherever they sit. With 5 comments and only
        // 2 unread, the last three (indices 2 to 4) are shown. In both 5-comment cases 2 are
        // hidden.
        if (commentsList != null && commentsList.size() > 0) {
            noCommentLayout.setVisibility(View.GONE);
            // The list is refilled in place so the reference held by CommentOptionListener stays
            // current.
            comments.clear();
            comments.addAll(commentsList);
            commentMap.clear();
            commentMap = CommentUtils.buildCommentMap(comments);
            unreadComments.clear();
            visibleComments.clear();

            // The expand row is hidden by default and shown again below only when some comments
            // are hidden.
            expendLayout.setVisibility(View.GONE);
            for (int i = 0; i < comments.size(); i++) {
                // A comment counts as unread only when its unread field is exactly the string "1".
                if ("1".equals(comments.get(i).unread)) {
                    unreadComments.add(comments.get(i));
                }
            }
            if (comments.size() <= 3) {
                visibleComments.addAll(comments);
            } else {
                if (unreadComments.size() > 2) {
                    visibleComments.addAll(unreadComments);
                } else {
                    for (int i = comments.size() - 3; i < comments.size(); i++) {
                        visibleComments.add(comments.get(i));
                    }
                }
            }
            // For example, 6 comments with 3 visible gives 3, which fills the "view earlier
            // comments" text.
            int hiddenCount = comments.size() - visibleComments.size();

            if (hiddenCount > 0) {
                expendLayout.setVisibility(View.VISIBLE);
                // hiddenCount is captured by the listener and used again to restore this text when
                // the list collapses.
                expendTipText.setText(String.format(getString(R.string.text_scan_history_comment), hiddenCount + ""));
                expendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the adapter currently holds exactly the visible subset, the list is
                        // collapsed and this click expands it; otherwise it collapses. The two
                        // sizes always differ here, because the listener is only set when
                        // hiddenCount is above 0.
                        if (adapter.getChatList().size() == visibleComments.size()) {
                            commentArrow.setImageResource(R.drawable.detail_icon_up);
                            expendTipText.setText(getString(R.string.text_hide_history_comment));
                            // ListView positions include the header row, so the header count is
                            // subtracted to get an adapter index; the comment at that index is
                            // then used as an anchor after the switch.
                            int position = commentListView.getFirstVisiblePosition() - commentListView.getHeaderViewsCount();
                            PelvaraLog.info(TAG, "first visible position:%d", position);
                            Comment comment = position >= 0 && position < adapter.getChatList().size()
                                    ? (Comment) adapter.getChatList().get(position) : null;
                            adapter.setChatList(comments);
                            adapter.notifyDataSetChanged();
                            PelvaraLog.info(TAG, "scroll to position:%d", comments.indexOf(comment));
                            // If no anchor was found, indexOf(null) gives -1, and the selection
                            // below becomes 0, which is the header row.
                            int index = comments.indexOf(comment);
                            commentListView.setSelection(index + 1);//加 1 跳过列表头部
                        } else {
                            commentArrow.setImageResource(R.drawable.detail_icon_down);
                            expendTipText.setText(String.format(getString(R.string.text_scan_history_comment), hiddenCount + ""));
                            adapter.setChatList(visibleComments);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The metadata map is set before the list so the adapter has it when it redraws.
            adapter.setCommentMataData((HashMap<String, Comment>) commentMap);
            adapter.setChatList(visibleComments);
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty list shows the no-comment placeholder and clears the adapter.
            noCommentLayout.setVisibility(View.VISIBLE);
            adapter.setChatList(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early if the manager instance is null. Cached comments are only looked at when a
     * non-empty cached detail exists, and a comment parse failure is logged while the detail stays
     * shown.
     */
    private void loadLocalData() {
        ActivitiesDetailManager dbManager = ActivitiesDetailManager.getInstance();
        if (dbManager == null) {
            return;
        }
        ActivitiesDetail localDetail = dbManager.getDetail(objectId, objectType);
        if (localDetail != null && !TextUtils.isEmpty(localDetail.detail)) {
            showDetailContent(localDetail.detail);
            if (!TextUtils.isEmpty(localDetail.comments)) {
                try {
                    List<Comment> localComments = Convert.fromJson(localDetail.comments, new TypeToken<List<Comment>>() {
                    }.getType());
                    showComments(localComments);
                } catch (Exception e) {
                    PelvaraLog.error("JsonParse", "parse local comments", e);
                }
            }
        }
    }

    private void initData() {
        // Cached data is shown at once, and the network refresh and comment fetch below then
        // replace it.
        loadLocalData();
        refreshDetail();
        fetchComments();
    }

    protected abstract void refreshDetail();

    /**
     * Linear scan of likers for an entry created by the signed-in account.
     */
    protected boolean isLikedByCurrentUser() {
        if (likers != null) {
            for (BasicDetailModel.Liker liker : likers) {
                if (Account.getInstance().isCurrentUserId(liker.createdById)) return true;
            }
        }
        return false;
    }

    protected void toggleLike() {
        // The current liked state is passed so LikeUtils can send the opposite action; the
        // callback reports the resulting state.
        LikeUtils.sendLike(this, isLikedByCurrentUser(), objectId, objectType, new LikeUtils.LikeActionCallBack() {
            @Override
            public void onLikeResult(String objcetType, boolean newState) {// newState 是否点赞
                if (newState) {
                    likeButton.setImageResource(R.drawable.work_liked_bg);
                    Toast.makeText(DetailActivity.this, R.string.like_success,
                            Toast.LENGTH_SHORT).show();
                } else {
                    likeButton.setImageResource(R.drawable.work_unlike_bg);
                    Toast.makeText(DetailActivity.this, R.string.unliked, Toast.LENGTH_SHORT)
                            .show();
                }
                int objectCode = StringUtils.toInt(objectType);
                if (objectCode == 104
                        || objectCode == 105) {
                    // The list position comes from the launching intent, with -1 when it is
                    // absent. For codes 104 and 105 an event is only posted when a position was
                    // given.
                    int position = getIntent().getIntExtra("position", -1);
                    CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(position);
                    int commentcount = TextUtils.isEmpty(likeCount) ? 0 : StringUtils.toInt(likeCount);
                    // The assignment inside the condition sets event.liked to the inverse of
                    // isLikedByCurrentUser, evaluated before refreshDetail below reloads the
                    // detail. For example, likeCount "4" gives 5 when liked ends up true and 3
                    // otherwise.
                    if (event.liked = !isLikedByCurrentUser()) {
                        event.likeCount = ++commentcount;
                    } else {
                        event.likeCount = --commentcount;
                    }
                    event.viewType = 2;
                    event.objectType = objectType;
                    if (position != -1) {
                        EventBus.getDefault().post(event);
                    }
                } else if (objectCode == 101
                        || objectCode == 106
                        || objectCode == 107
                        || objectCode == 602) {
                    // These types post an event with position -1 instead of a position-specific
                    // update.
                    EventBus.getDefault().post(new CommentAndLikeActionEvent(-1));
                }
                // The detail and comments are reloaded so the like list and counts match the
                // server.
                refreshDetail();
                fetchComments();
            }
        });
    }


    public void deleteActivity() {
        final String path = getObjectPath(objectType);
        // Types without a REST path cannot be deleted, so nothing is sent.
        if (TextUtils.isEmpty(path)) return;

        // The progress dialog is dismissed in both the error and success callbacks.
        showDialog();
        PelvaraRestClient.delete(this, path + "/" + objectId, null, null, new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                dismissDialog();
                Toast.makeText(DetailActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();

                // finish() does not end this callback, so the broadcast and the DeleteEvent below
                // are still sent after the activity starts finishing.
                finishAfterDelete(objectType);

                // Listeners are notified in two ways: a local broadcast with this action, and a
                // DeleteEvent carrying the id and type on the default EventBus.
                Intent intent = new Intent("com.pelvara.oa.action.task");
                LocalBroadcastManager.getInstance(DetailActivity.this).sendBroadcast(intent);
                DeleteEvent event = new DeleteEvent(objectId, objectType);
                EventBus.getDefault().post(event);
                PelvaraLog.debug("delete detail", getObjectPath(objectType));
            }
        });
    }

    /**
     * 合并两个用户列表并去重
     */
    protected List<UserMeta> mergeUsers(List<UserMeta> list1, List<UserMeta> list2) {
        // If one list is null the other is returned as the same instance, and if both are null an
        // immutable empty list is returned.
        if (list1 == null || list2 == null) {
            if (list1 != null) {
                return list1;
            }

            if (list2 != null) {
                return list2;
            }

            return Collections.emptyList();
        }

        // Duplicates are removed with UserMeta.equals through contains, keeping the first
        // occurrence and list1 before list2; for example [A, B] plus [B, C] gives [A, B, C]. Each
        // contains call scans the result, so the cost grows with the square of the size.
        List<UserMeta> merge = new ArrayList<>();
        List<UserMeta> all = new ArrayList<>(list1.size() + list2.size());
        all.addAll(list1);
        all.addAll(list2);

        for (UserMeta userMeta : all) {
            if (!merge.contains(userMeta)) {
                merge.add(userMeta);
            }
        }

        return merge;
    }

    protected void cacheComments(String objectId, String objectType, List<Comment> comments) {
        if (comments == null || comments.isEmpty()) return;
        ActivitiesDetailManager manager = ActivitiesDetailManager.getInstance();
        // The whole list is stored as one JSON string, which loadLocalData later parses back as a
        // List of Comment.
        String wrapper = Convert.toJson(comments);
        manager.updateComments(objectId, objectType, wrapper);
    }

    /**
     * Stores the model's JSON under the id and type. loadLocalData hands that string to
     * showDetailContent, so the subclass parser must accept whatever form was cached.
     */
    protected void cacheDetail(String objectId, String objectType, BasicDetailModel detail) {
        ActivitiesDetailManager manager = ActivitiesDetailManager.getInstance();
        String wrapper = Convert.toJson(detail);
        manager.saveDetail(objectId, objectType, wrapper);
    }

    /**
     * Like cacheDetail, but stores the server JSON unchanged instead of a serialized model.
     */
    protected void cacheDetailJson(String objectId, String objectType, JSONObject detailJson) {
        ActivitiesDetailManager manager = ActivitiesDetailManager.getInstance();
        manager.saveDetail(objectId, objectType, detailJson.toString());
    }

    protected void initView() {
        appBarLayout = findViewById(R.id.appbar);
        // Inflated with no parent and added to the list as a header, so its row counts in ListView
        // positions.
        headerLayout = getLayoutInflater().inflate(R.layout.detail_activity_header, null);

        commentListView = findViewById(R.id.listview_comment);
        // The false flag makes the header row not selectable.
        commentListView.addHeaderView(headerLayout, null, false);

        headerContainer = findViewById(R.id.my_detail_header);

        noCommentLayout = findViewById(R.id.tv_no_conment);
        emptyText = noCommentLayout.findViewById(R.id.empty_text);

        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        commentLayoutLine = findViewById(R.id.comment_layout_line);
        likeLayout = findViewById(R.id.layout_like);
        likeButton = findViewById(R.id.btn_like);
        likeButton.setOnClickListener(this);
        likeContentView = findViewById(R.id.textview_like_content);
        likeContentView.setOnClickListener(this);
        expendTipText = findViewById(R.id.textview_expend_tip);
        expendLayout = findViewById(R.id.layout_expend_comment);
        commentArrow = findViewById(R.id.imageview_comment_arrow);
        progressBar = findViewById(R.id.load_progress_bar);

        attachmentCountView = findViewById(R.id.attachment_count);
        // Tapping the badge scrolls the list by scrollOffset toward the attachments.
        attachmentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToAttachment = true;
                scrollToAttachments();
            }
        });

        // Scrolling up hides the attachment count badge and scrolling down shows it again.
        commentListView.setOnScrollListener(new DirectionScrollListener(new DirectionScrollListener.OnScrollDirectionListener() {
            @Override
            public void onScrollDirectionChanged(AbsListView view, boolean isScrollUp) {
                if (isScrollUp) {
                    hideView(attachmentCountView);
                } else {
                    showView(attachmentCountView);
                }
            }
        }));
        adapter = new HeaderAdapter(this);
        adapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                // For type 602 the subclass handles the reply in place; every other type opens
                // CommentActivity for a result.
                if (getObjectTypeCode() == 602) {
                    replyToComment(comment);
                } else {
                    startActivityForResult(CommentActivity.getIntent(DetailActivity.this, comment, objectId, getObjectTypeCode()), COMMENTFLAG);
                }
            }
        });
        commentListView.setAdapter(adapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Comment comment = (Comment) parent.getAdapter().getItem(position);
                int type = parent.getAdapter().getItemViewType(position);
                // Only rows of view type 0 respond to taps; rows of other types are ignored.
                if (type != 0) return;
                if (getObjectTypeCode() == 602) {
                    replyToComment(comment);
                } else {
                    startActivityForResult(CommentActivity.getIntent(DetailActivity.this, comment, objectId, getObjectTypeCode()), COMMENTFLAG);
                }
            }
        });
        // The listener gets the shared comments list and sends its refreshed lists back through
        // showComments.
        CommentOptionListener listener = new CommentOptionListener(this, objectId, objectType, comments);
        listener.setRefreshListener(new CommentOptionListener.UIRefreshListener() {
            @Override
            public void onRefresh(List<Comment> comments) {
                showComments(comments);
            }
        });
        commentListView.setOnItemLongClickListener(listener);
        // setHeaderView ignores null, so with the base createHeaderView the header container keeps
        // what the layout already has.
        setHeaderView(createHeaderView());
    }

    /**
     * 处理评论
     *
     * @param comment
     */
    protected abstract void replyToComment(Comment comment);

    protected View createHeaderView() {
        return null;
    }

    protected void scrollToAttachments() {
        // Animates over 500 ms by the offset last computed in getViewYLocationOnScreen.
        commentListView.smoothScrollBy(scrollOffset, 500);
    }

    /**
     * The dialog is created on the first click and reused afterward. Every click passes the likers
     * list captured when this listener was set, and nothing happens if that list is empty or the
     * dialog is already showing.
     */
    protected void setupLikesClick(final Activity owner, View likeLayout,
                                   final ArrayList<BasicDetailModel.Liker> likers) {
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likers != null && likers.size() > 0) {
                    if (likesDialog == null) {
                        likesDialog = new LikesDialog(owner);
                        likesDialog.setLikers(likers);
                        likesDialog.show();
                    } else {
                        if (!likesDialog.isShowing()) {
                            likesDialog.showLikers(likers);
                            likesDialog.show();
                        }
                    }
                }
            }
        });
    }


    protected void setMenuFlags(int menuFlag) {
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flags.
        this.menuFlags = menuFlag;
        invalidateOptionsMenu();
    }

    protected void setAttachments(List<CommonFileModel> list) {
        // A null list leaves the current attachment state unchanged.
        if (list == null) return;

        if (list.size() > 0) {
            hasAttachments = true;
            attachmentCountView.setText(String.valueOf(list.size()));
            // Clears earlier files before re-adding them, so repeated calls do not stack
            // duplicates. attachmentContainer is not assigned in this class, so it has to be set
            // before a non-empty list is passed.
            attachmentContainer.clearFileList(false);
            for (CommonFileModel fileModel : list) {
                attachmentContainer.addFile(fileModel);
            }
            attachmentContainer.refreshViews();
        } else {
            // An empty list only clears the flag, so setAttachCountViewVisible stops showing the
            // badge; the container and badge text are left as they were.
            hasAttachments = false;
        }
    }

    protected void setAttachmentIds(String[] ids) {
        if (ids == null) return;
        // The array is wrapped as a fixed-size list view, not copied.
        attachmentContainer.setAttachmentPaths(Arrays.asList(ids));
        attachmentContainer.refreshViews();
    }

    protected void showLikers(List<UserMeta> likers, TextView textView, View likeLayout) {
        String likeContent = UserMetaUtils.joinNames(likers);
        // If the names join to an empty string the whole like row is hidden; a non-empty result
        // sets the text without changing visibility.
        if (!TextUtils.isEmpty(likeContent)) {
            textView.setText(likeContent);
        } else {
            likeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when StringUtils.isClickAllowed() is false, so neither a reply nor a like
        // is triggered.
        if (!StringUtils.isClickAllowed()) return;

        switch (v.getId()) {
            case R.id.bottom_layout:
                // Passes null instead of a target comment, so replyToComment implementations have
                // to accept null.
                replyToComment(null);
                break;
            case R.id.btn_like:
                toggleLike();
                break;
        }
    }

    /**
     * Returns v's on-screen y and also sets scrollOffset to y minus the file grid height and the
     * status bar height; for example y 1500, grid 300 and status bar 60 give 1140. It returns 0
     * and leaves scrollOffset unchanged when the container or grid is missing.
     */
    public int getViewYLocationOnScreen(View v) {
        if (attachmentContainer == null) {
            return 0;
        }
        if (attachmentContainer.getFileGridView() == null) {
            return 0;
        }
        final int[] sourceLocation = new int[2];
        v.getLocationOnScreen(sourceLocation);
        scrollOffset = sourceLocation[1] - (attachmentContainer.getFileGridView()
                .getHeight() + Utils.getStatusBarHeight(this));

        return sourceLocation[1];
    }

    public void setHeaderView(View headerView) {
        if (headerView == null) return;
        // The container's existing children are replaced by the single given view.
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
    }

    public void setAttachCountViewVisible(int visible) {
        // Visibility only changes when the last setAttachments call had files; the parent is asked
        // to lay out again so the change is measured.
        if (hasAttachments) {
            if (attachmentCountView != null) {
                attachmentCountView.setVisibility(visible);
                if (attachmentCountView.getParent() != null) {
                    attachmentCountView.getParent().requestLayout();
                }
            }
        }
    }

}
