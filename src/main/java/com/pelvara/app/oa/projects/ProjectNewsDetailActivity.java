/*
 * Shows one project post with its author, text, attachments, likes, an inline vote and comments,
 * on top of the DetailActivity screen. onCreate sets objectId and the object type before
 * super.onCreate, and the overridden hooks fill the screen: createHeaderView builds the header
 * hidden, showDetailContent binds a cached JSON copy, and refreshDetail fetches the post from
 * "project/projects/news/<id>", binds it and caches it again. Both paths store the post in
 * newsDetail and end in bindDetail, which reveals the header. A second, asynchronous request
 * stores the post's project in projectModel, which is used only to pass member ids when replying
 * to a comment.
 */
package com.pelvara.app.oa.projects;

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
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectNewsDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectNewsDetailActivity extends DetailActivity {

    /**
     * Filled asynchronously by loadProject after each successful refresh and null until that
     * request succeeds, so every reader must tolerate null.
     */
    private ProjectModel projectModel;
    /**
     * The post currently shown; replaced by each refresh or cached-content parse, and read by the
     * click listeners at click time rather than at bind time.
     */
    private ProjectNewsDetail newsDetail;
    private TextView projectNameView;
    private TextView createNameView;
    private TextView createTimeView;
    private TextView contentView;
    private SimpleDraweeView avatarView;
    private LinearLayout attachmentLayout;


    /**
     * isFromProject true keeps the project-name link hidden in bindDetail; the post id is read
     * back in onCreate from the "postId" extra.
     */
    public static void ActionIntentFormProject(Context context, String postId, boolean isFromProject) {
        Intent intent = new Intent(context, ProjectNewsDetailActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("isFromProject", isFromProject);
        context.startActivity(intent);
    }

    /**
     * Created on the first bind that carries votes and reused on every later one; see bindDetail.
     */
    private VoteElement voteElement;

    /**
     * Only stores the fetched project and rebinds nothing, so a reply opened before this finishes
     * gets no member ids. Failures show the server message, and exceptions thrown while starting
     * the request are only printed.
     */
    private void loadProject(long id) {
        try {
            ProjectDataSourceImpl dataSource = new ProjectDataSourceImpl(id);
            dataSource.fetchProject(id, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void fail(String error_code, String message) {
                    showToast(message);
                }

                @Override
                public void succeed(ProjectModel projectModel) {
                    ProjectNewsDetailActivity.this.projectModel = projectModel;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaders come first, then participators, and duplicates are kept: leaders [1, 2] and
     * participators [2, 3] give [1, 2, 2, 3]. A null model or null arrays add nothing, so the
     * result is an empty array rather than null.
     */
    private Long[] collectMemberIds(ProjectModel model) {
        List<Long> longs = new ArrayList<>();
        if (model != null) {
            if (model.leaders != null)
                longs.addAll(Arrays.asList(model.leaders));
            if (model.participators != null)
                longs.addAll(Arrays.asList(model.participators));
        }
        return longs.toArray(new Long[longs.size()]);
    }

    /**
     * Copies newsDetail into the header views and the base-class state; a null post leaves the
     * header hidden. It can run more than once per screen (cached content, then each refresh), so
     * each step either overwrites what is there or, for the vote view, reuses it.
     */
    private void bindDetail() {
        if (newsDetail == null)
            return;
        // likers and ownerId are base-class fields that later checks such as isLikedByCurrentUser
        // and the collected-menu test below read, so they are set first.
        likers = newsDetail.likeList;
        ownerId = newsDetail.createdById;

        // The menu flags change unless the post was opened from a collection and belongs to
        // someone else; in that case the flags already set are kept.
        if (collected && Account.getInstance().isCurrentUserId(ownerId)) {
            setMenuFlags(2);
        } else if (!collected) {
            setMenuFlags(2);
        }
        // The project link is shown only when the screen was not opened from within a project; its
        // listener reads newsDetail on click, so it follows later refreshes.
        if (!getIntent().getBooleanExtra("isFromProject", false)) {
            projectNameView.setVisibility(View.VISIBLE);
            projectNameView.setText(getString(R.string.task_detail_projecttask, newsDetail.projectName));
            projectNameView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (newsDetail != null && !TextUtils.isEmpty(newsDetail.projectId)) {
                        ProjectInvokeHelper.openProjectDetail(newsDetail.projectId);
                    }
                }
            });
        }
        createNameView.setText(newsDetail.getCreatedByName());
        avatarView.setImageURI(ImageUtil.getImageUrl(newsDetail.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        createTimeView.setText(DateUtils.formatDateTime(newsDetail.createdAt));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserContactDetailActivity.runActivity(ProjectNewsDetailActivity.this, newsDetail.getCreatedById());
            }
        });
        // Empty content leaves the text view at its layout-defined visibility; otherwise
        // @-mentions of users and groups are rendered in the reply colour.
        if (!TextUtils.isEmpty(newsDetail.content)) {
            contentView.setVisibility(View.VISIBLE);
            AtUtils.showUserMetaText(this, contentView, getResources().getColor(R.color.replay_to_color), newsDetail.content, newsDetail.atUserInfo, newsDetail.atGroupInfo);
        }
        String[] attachments = newsDetail.attachments;
        if (attachments.length > 0) {
            setAttachmentIds(attachments);
        }
        List<CommonFileModel> newAttachments = newsDetail.newAttachments;
        if (newAttachments != null) {
            setAttachments(newAttachments);
        }
        // likeCount arrives as a string; an empty one keeps the like row hidden, and a non-empty
        // one is shown through the text_like_count format.
        if (!TextUtils.isEmpty(newsDetail.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = newsDetail.likeCount;
            likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), newsDetail.likeCount));
            setupLikesClick(this, likeContentView, newsDetail.likeList);
        }

        if (isLikedByCurrentUser()) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }

        if (newsDetail.elementsObject != null) {
            BasicDetailModel.ElementsObject elementsObject = newsDetail.elementsObject;
            List<VoteModel> votes = elementsObject.getVotes();
            if (votes != null) {
                // The vote view is added to attachmentLayout only once. Later binds clear and
                // refill it, so repeated binds never stack a second vote view.
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    attachmentLayout.addView(voteElement.createView(attachmentLayout));
                    // Without its title row: the post shows the vote inline.
                    voteElement.hideLayout();
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(votes);
            }
        }
        // Reveals the header that createHeaderView left invisible and removes the loading
        // indicator once the data is bound.
        headerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    // The attachment count is shown only while the attachment grid is scrolled out of sight.
    private int computeAttachCountVisibility(int attachGridY) {
        // The grid counts as out of sight when its top lies below the area above the bottom
        // comment bar, or its bottom lies above the app bar plus status bar. With a 1920 px screen
        // and a 120 px bar, a grid top at 1850 is past 1800 and so out of sight.
        if (attachGridY > Utils.getScreenHeight(this) - bottomLayout.getHeight() || attachGridY + attachmentContainer.getFileGridView().getHeight() < appBarLayout.getHeight() + Utils.getStatusBarHeight(this)) {
            String cntText = attachmentCountView.getText().toString().trim();
            // Only a count made of digits alone and above zero shows: "3" gives VISIBLE, while "",
            // "0" or any text containing non-digits gives GONE.
            if (!"".equals(cntText) && cntText.matches("^\\d+$") && StringUtils.toInt(cntText) > 0) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    @Override
    protected void replyToComment(Comment comment) {
        if (ProjectUtils.canReplyProjectPosts(newsDetail.userPermission)) {
            Intent intent = CommentActivity.getIntent(this, comment, objectId, 602, true, collectMemberIds(projectModel));
            startActivityForResult(intent, 1000);
        }

    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return newsDetail;
    }

    @Override
    protected void refreshDetail() {
        String url = "project/projects/news/" + objectId;
        PelvaraRestClient.getWithAbsCallback(this, url, null, new WbgResponseCallback<WbgResponse<ProjectNewsDetail>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(ProjectNewsDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // Code 60023 is treated as a removed post: the cached detail is dropped and the
                // screen closes.
                if ("60023".equals(errorCode)) {
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<ProjectNewsDetail> response) {
                // The project load starts first, the comment bar appears only with reply
                // permission, then the header is bound and the fresh copy is handed to
                // cacheDetail.
                newsDetail = response.data;
                loadProject(StringUtils.toLong(newsDetail.projectId));
                if (ProjectUtils.canReplyProjectPosts(newsDetail.userPermission)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayoutLine.setVisibility(View.VISIBLE);
                }
                bindDetail();
                cacheDetail(objectId, objectType, newsDetail);
            }
        });
    }

    @Override
    protected int getObjectTypeCode() {
        // Must match the 602 written into objectType in onCreate and passed to CommentActivity.
        return 602;
    }

    @Override
    protected View createHeaderView() {
        // Inflated without attaching to headerContainer; the view is returned for the caller to
        // place.
        View header = LayoutInflater.from(this).inflate(R.layout.project_news_detail_header, headerContainer, false);
        projectNameView = header.findViewById(R.id.projectName);
        createNameView = header.findViewById(R.id.textview_create_name);
        createTimeView = header.findViewById(R.id.textview_createtime);
        contentView = header.findViewById(R.id.textview_work_content);
        avatarView = header.findViewById(R.id.contributor_avatar);
        // The file grid goes into attachmentLayout here, before any vote view, so votes always
        // appear below the files.
        attachmentContainer = new AttachmentContainer(this, false);
        attachmentLayout = header.findViewById(R.id.attachment_container);
        attachmentLayout.addView(attachmentContainer.getContainer());
        // INVISIBLE rather than GONE, so the header keeps its space until bindDetail shows it.
        headerLayout.setVisibility(View.INVISIBLE);
        return header;
    }

    @Override
    protected void showDetailContent(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                newsDetail = Convert.fromJson(content, ProjectNewsDetail.class);
                bindDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful reply, both the post and the comment list are reloaded.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            refreshDetail();
            fetchComments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A deep link carries the post id as "id"; other launches use "postId".
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }
        // title and objectType are assigned before super.onCreate so they are already set while
        // the base class builds the screen.
        title = "动态详情";
        objectType = String.valueOf(602);
        super.onCreate(savedInstanceState);
        setTitle("动态详情");
        PelvaraAgent.onEvent("M00066");
        bottomLayout.setText(getResources().getString(R.string.input_comment));
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, a pending jump to the attachments is retried while
                // scrollOffset is negative and abandoned once it reaches zero or more.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollToAttachment && scrollOffset < 0) {
                        scrollToAttachments();
                    } else if (scrollOffset >= 0) {
                        scrollToAttachment = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll callback from the grid's current on-screen Y.
                int attachGridY = getViewYLocationOnScreen(attachmentContainer.getFileGridView());
                setAttachCountViewVisible(computeAttachCountVisibility(attachGridY));
            }
        });
        // Marks the post as opened from a collection; bindDetail reads this flag for the menu
        // flags.
        if ("collection".equals(getIntent().getStringExtra("from"))) {
            collected = true;
        }
        // Runs the same visibility check once after one second, so the count is set even if no
        // scroll event arrives.
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                int attachGridY = getViewYLocationOnScreen(attachmentContainer.getFileGridView());
                setAttachCountViewVisible(computeAttachCountVisibility(attachGridY));
            }
        }, 1000L);

    }
}
