/*
 * Shows one share post on the detail screen that DetailActivity provides. createHeaderView builds
 * the header first. The post then arrives either as a JSON string through showDetailContent or
 * from the server through refreshDetail, and both paths store it in detailModel before calling
 * refreshDetailViews to fill the header. The avatar click and the label listener read the same
 * detailModel field later, so it must be set before refreshDetailViews runs. Label edits and new
 * comment and like counts reach other screens through EventBus events and the shared
 * "share_list_cache" list, and a reply returning OK from CommentActivity reloads the post and its
 * comments.
 */
package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.share.model.ShareListItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShareDetailActivity extends DetailActivity {

    private TextView createdNameView;
    private TextView createdTimeView;
    private TextView accepterView;
    private TextView contentView;
    private SimpleDraweeView avatarView;

    /**
     * Null until parsed JSON or a server response arrives; refreshDetailViews does nothing while
     * it is null.
     */
    private BasicDetailModel detailModel;

    private LinearLayout attachmentLayout;

    /**
     * Created by the first refresh that carries votes and reused later, so a second refresh clears
     * and refills the same view instead of adding another one below the attachments.
     */
    private VoteElement voteElement;

    private LabelView labelView;

    /**
     * The id travels in the "postId" extra, which onCreate reads unless the intent carries the
     * deep-link flag.
     */
    public static void ActionIntent(Context context, String postId) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }

    /**
     * Copies detailModel into the header views, the like row, votes, labels and the cached list
     * entry, then reveals the header. It can run more than once, and voteElement is built only
     * once across those runs.
     */
    private void refreshDetailViews() {
        if (detailModel == null) {
            return;
        }
        //喜欢人的列表
        likers = detailModel.likeList;
        ownerId = detailModel.createdById;

        // Flags are set for a post that was not opened from the collection, or for a collected
        // post the current user created; a collected post by someone else leaves the menu flags
        // unchanged.
        if (collected && Account.getInstance().isCurrentUserId(ownerId)) {
            setMenuFlags(2);
        } else if (!collected) {
            setMenuFlags(2);
        }

        createdNameView.setText(detailModel.getCreatedByName("佚名"));
        avatarView.setImageURI(ImageUtil.getImageUrl(detailModel.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        createdTimeView.setText(DateUtils.formatDateTime(detailModel.createdAt));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when the creator info object is present; otherwise only a
                // toast is shown.
                if (detailModel.createdByIdInfo != null) {
                    UserContactDetailActivity.runActivity(ShareDetailActivity.this, detailModel.getCreatedById());
                } else {
                    App.showToast("服务器数据不正确~");
                }
            }
        });

        // The recipients line merges the scope users with the @-scope users and joins them into
        // one string.
        String permission = UserMetaUtils.joinNames(mergeUsers(detailModel.scopeInfo, detailModel.atScopeInfo));
        accepterView.setText(permission);

        // With empty content, contentView keeps the visibility it already had.
        if (!TextUtils.isEmpty(detailModel.content)) {
            contentView.setVisibility(View.VISIBLE);
            AtUtils.showUserMetaText(this, contentView, getResources().getColor(R.color.replay_to_color), detailModel.content,
                    detailModel.atUserInfo, detailModel.atGroupInfo);
        }

        String[] attachments = detailModel.attachments;
        //设置附件
        if (attachments.length > 0) {
            setAttachmentIds(attachments);
        }

        List<CommonFileModel> files = detailModel.newAttachments;
        if (files != null) {
            setAttachments(files);
        }

        // The like row is shown only for a non-empty count string, and likeCount keeps that string
        // for the inherited like handling.
        if (!TextUtils.isEmpty(detailModel.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = detailModel.likeCount;
            likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), detailModel.likeCount));
            setupLikesClick(ShareDetailActivity.this, likeContentView, detailModel.likeList);
        }
        if (isLikedByCurrentUser()) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }

        BasicDetailModel.ElementsObject elementsObject = detailModel.elementsObject;
        if (elementsObject != null) {
            List<VoteModel> votes = elementsObject.getVotes();
            if (votes != null) {
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    attachmentLayout.addView(voteElement.createView(attachmentLayout));
                    // The share detail shows the votes without the element's title row.
                    voteElement.hideLayout();
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(votes);
            }
        }

        //标签
        List<LabelModel> labelList = detailModel.tagList;
        // The creator gets an editable label view that saves to "posts/<id>". Other users see a
        // read-only view, and only when the post has at least one label.
        if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("posts/" + detailModel.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> labels) {
                    if (labels == null || labels.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else {
                        labelView.setTitle(R.string.label);
                    }
                    // The list position comes from the launching intent, default -1. Event type 4
                    // carries the new labels back so the list can update that row.
                    int position = getIntent().getIntExtra("position", -1);
                    CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(position);
                    event.actionType = 4;
                    event.objectType = objectType;
                    event.data = labels;
                    EventBus.getDefault().post(event);
                }
            });
            labelView.setDataList(detailModel.tagList);
        } else if (labelList != null && !labelList.isEmpty()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(false);
            labelView.setDataList(detailModel.tagList);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
        }

        // Matches the cached list item by id and writes the latest counts into it. Without a
        // cached list nothing is updated, and the header is still shown below.
        List<ShareListItem> shareList = CacheManager.getInstance().getList("share_list_cache");
        if (shareList == null) shareList = java.util.Collections.emptyList();
        ShareListItem listItem = null;
        for (ShareListItem item : shareList) {
            if (item.id.equals(detailModel.id)) {
                listItem = item;
                break;
            }
        }
        if (listItem != null) {
            listItem.commentCount = StringUtils.toInt(detailModel.commentCount);
            listItem.likeCount = StringUtils.toInt(detailModel.likeCount);
            CacheManager.getInstance().updateList("share_list_cache", shareList);
            OnRefreshEvent event = new OnRefreshEvent();
            event.forceRefresh = false;
            EventBus.getDefault().post(event);
        }
        // onCreate hid the header as INVISIBLE, so it appears only once it holds data.
        headerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void replyToComment(Comment comment) {
        // Request code 1000 is the one onActivityResult checks to reload after a reply; 105 is
        // this screen's object type code.
        startActivityForResult(CommentActivity.getIntent(this, objectId, 105,
                        getIntent().getIntExtra("position",-1)),
                1000);
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return detailModel;
    }

    @Override
    protected void refreshDetail() {
        // The reason is always toasted. The listed codes also close the screen, and 40012 goes to
        // finishAfterDelete.
        PelvaraRestClient.getWithAbsCallback(this, "posts/" + objectId, null, new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
            @Override
            public void onError(String error, String reason) {
                Toast.makeText(ShareDetailActivity.this, reason, Toast.LENGTH_SHORT).show();
                if ("40002".equals(error) || "60021".equals(error) ||
                        "40017".equals(error)) {
                    finish();
                }
                if ("40012".equals(error)) {
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<BasicDetailModel> response) {
                bottomLayout.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                // The model is stored before the refresh reads it, and the same object is then
                // cached under objectId and objectType.
                detailModel = response.data;
                refreshDetailViews();
                cacheDetail(objectId, objectType, detailModel);
            }
        });
    }

    /**
     * 新建Header头部布局
     *
     * @return View
     */
    @Override
    protected View createHeaderView() {
        // Inflated with attachToRoot false, so the view is returned unattached to headerContainer.
        View headerView = LayoutInflater.from(this).inflate(R.layout.post_detail_header, headerContainer, false);

        createdNameView = headerView.findViewById(R.id.textview_create_name);
        accepterView = headerView.findViewById(R.id.textview_accepter);
        createdTimeView = headerView.findViewById(R.id.textview_createtime);
        contentView = headerView.findViewById(R.id.textview_work_content);
        avatarView = headerView.findViewById(R.id.contributor_avatar);

        // The attachment grid is added to attachmentLayout first, so a vote view added later
        // sits below it.
        attachmentContainer = new AttachmentContainer(this, false);
        attachmentLayout = headerView.findViewById(R.id.attachment_container);
        attachmentLayout.addView(attachmentContainer.getContainer());
        labelView = headerView.findViewById(R.id.label_view);

        return headerView;
    }

    @Override
    protected void showDetailContent(String content) {
        // A failure in parsing or in the refresh is only printed. If parsing fails, detailModel
        // keeps its previous value.
        try {
            if (!TextUtils.isEmpty(content)) {
                detailModel = Convert.fromJson(content, BasicDetailModel.class);
                refreshDetailViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLocalDeleted(String code) {
        super.onLocalDeleted(code);
        // A refresh is posted only when the deleted object's code equals this screen's code, 105.
        if (StringUtils.toInt(code) == getObjectTypeCode()) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the reply screen started by replyToComment triggers the
        // reload.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            refreshDetail();
            fetchComments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // objectId, collected, title and objectType are all assigned before super.onCreate, so
        // they already hold their values while the base class runs.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }
        // True only when the "from" extra is exactly "collection"; a missing extra gives false.
        collected = "collection".equals(intent.getStringExtra("from"));
        title = getResources().getString(R.string.work_share);
        objectType = String.valueOf(105);

        super.onCreate(savedInstanceState);
        PelvaraAgent.onEvent("");
        setTitle(R.string.post_detail);
        headerLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setText(getResources().getString(R.string.input_comment));
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, a pending scroll to the attachments continues while
                // scrollOffset is negative, and the request is dropped once the offset reaches
                // zero or more.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (scrollToAttachment && scrollOffset < 0) {
                        scrollToAttachments();
                    } else if (scrollOffset >= 0) {
                        scrollToAttachment = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event re-checks whether the attachment grid is off-screen and
                // toggles the floating attachment count to match.
                setAttachCountViewVisible(computeAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer.getFileGridView())));
            }
        });
        // A single check one second later sets the count view before the user scrolls at all.
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(computeAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer.getFileGridView())));
            }
        },1000);

        // Posted to the toolbar so its height is measured before the watermark is placed under it.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(ShareDetailActivity.this,
                        toolbar.getHeight(), Utils.dp2px(45));
            }
        });
    }

    /**
     * Returns VISIBLE only when the grid at screen position y is off-screen and the count text is
     * a positive integer. For example, with a 1920 px screen and a 120 px bottom bar, y = 1850
     * exceeds 1800, so the grid sits below the visible area, and the text "3" gives VISIBLE while
     * "" or "0" gives GONE.
     */
    private int computeAttachCountVisibility(int y) {

        // The second test catches a grid scrolled up, whose bottom edge lies above the app bar
        // plus the status bar.
        if (y > (Utils.getScreenHeight(this) - bottomLayout.getHeight()) ||
                (y + attachmentContainer.getFileGridView().getHeight()) < (appBarLayout.getHeight() + Utils.getStatusBarHeight(ShareDetailActivity.this))) {
            String attachCount = attachmentCountView.getText().toString().trim();
            if (!"".equals(attachCount) && attachCount.matches("^\\d+$") && StringUtils.toInt(attachCount) > 0) {
                return View.VISIBLE;
            }
        }

        return View.GONE;
    }

    @Override
    protected int getObjectTypeCode() {
        // The same 105 serves as objectType in string form and as the type code for comments.
        return 105;
    }
}
