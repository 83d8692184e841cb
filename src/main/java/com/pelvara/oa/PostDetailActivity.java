/*
 * Shows one work-circle post on top of DetailActivity: onCreate sets the post id, object type and
 * detail type before calling super. createHeaderView inflates the post header with eight image
 * slots, initData requests the post through GetPostInfoApi, and bindDetail fills the header from
 * the JSON "data" field. A successful return from editing (request 1000) reloads both the post and
 * its comments. On finish, if the screen was opened with a list position, it posts a refresh event
 * carrying the comment count.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.event.OnRefreshEventByPosition;
import com.pelvara.oa.net.GetPostInfoApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.CustomGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostDetailActivity extends DetailActivity {
    // 工作圈
    private TextView nameText;
    private TextView timeText;
    private TextView scopeText;
    private TextView contentText;
    private ImageView avatarView;
    protected CustomGridLayout attachmentGrid;
    protected CustomeDetailAttachmentView attachmentView;
    protected ArrayList<ImageView> imageViews = new ArrayList<>();

    private int position = -1;

    // 根据滚动位置决定附件数量是否显示
    static int getMoreButtonVisibility(PostDetailActivity activity, int scrollY) {
        int visibility = View.GONE;
        if (scrollY > AppEnvironment.screenHeight - activity.commentButton.getHeight()
                || activity.attachmentView.getHeight() + scrollY < activity.bottomLayout.getHeight() + activity.getTopOffset()) {
            String count = activity.moreCommentsButton.getText().toString().trim();
            // The digits-only regex is checked before parseInt, so text such as "3 files" yields
            // GONE instead of a parse exception.
            if (!count.equals("") && count.matches("^\\d+$") && Integer.parseInt(count) > 0) {
                visibility = View.VISIBLE;
            }
        }
        return visibility;
    }

    // 工作圈详情页
    public static void start(Context context, String id) {
        // No "position" extra is added here, so finish will not post a refresh event for screens
        // opened this way.
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they already hold their values while
        // the base class creates the screen.
        reportId = getIntent().getStringExtra("postId");
        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", -1);
        }
        objectType = "105";
        detailType = getResources().getString(R.string.bi_post);
        super.onCreate(savedInstanceState);

        titleView.setText(R.string.work_circles);
        commentButton.setText(getResources().getString(R.string.comment));
        chatListView.setOnScrollListener(adapter);
        chatListView.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    protected final void initViews() {
        pageIndex = 4;
    }

    @Override
    protected final View createHeaderView() {
        View root = LayoutInflater.from(this).inflate(R.layout.inflate_workcircle, headerContainer, false);

        nameText = root.findViewById(R.id.work_detail_username);
        scopeText = root.findViewById(R.id.work_detail_range);
        timeText = root.findViewById(R.id.work_detail_time);
        contentText = root.findViewById(R.id.work_detail_content);
        avatarView = root.findViewById(R.id.attachment_headiocn);
        attachmentGrid = root.findViewById(R.id.work_detail_pictures);

        attachmentView = root.findViewById(R.id.news_attachment);
        ImageView picture1 = root.findViewById(R.id.item_popular_grid_image_1);
        ImageView picture2 = root.findViewById(R.id.item_popular_grid_image_2);
        ImageView picture3 = root.findViewById(R.id.item_popular_grid_image_3);
        ImageView picture4 = root.findViewById(R.id.item_popular_grid_image_4);
        ImageView picture5 = root.findViewById(R.id.item_popular_grid_image_5);
        ImageView picture6 = root.findViewById(R.id.item_popular_grid_image_6);
        ImageView picture7 = root.findViewById(R.id.item_popular_grid_image_7);
        ImageView picture8 = root.findViewById(R.id.item_popular_grid_image_8);

        // Slot order matters: bindDetail shows attachment i in imageViews.get(i), so the first
        // attachment goes to image 1.
        imageViews.add(picture1);
        imageViews.add(picture2);
        imageViews.add(picture3);
        imageViews.add(picture4);
        imageViews.add(picture5);
        imageViews.add(picture6);
        imageViews.add(picture7);
        imageViews.add(picture8);
        return root;
    }

    @Override
    public void finish() {
        // The event is built every time, but it is posted only when a list position was supplied,
        // and it carries the current size of allComments.
        OnRefreshEventByPosition be = new OnRefreshEventByPosition();
        be.setFlag(2);
        if (position != -1) {
            be.setPosition(position);
            be.setCommentCount(allComments.size());
            EventBus.getDefault().post(be);
        }
        super.finish();
    }

    @Override
    protected final void initData() {
        // The response handler is created with the api and PostInfoCallback before execute and is
        // not kept in a field here.
        GetPostInfoApi httpApi = new GetPostInfoApi(reportId);
        new PelvaraHttpResponseHandler(this, httpApi, new PostInfoCallback(this));
        PelvaraRestClient.execute(httpApi);
    }

    @Override
    protected final void bindDetail(JSONObject detail) {
        detailJson = detail;
        String obj = "";

        if (detail.has("data")) {
            obj = JsonUtils.getString(detail, "data");
        }

        if (!TextUtils.isEmpty(obj)) {
            BasicDetailModel model = gson2.fromJson(obj, BasicDetailModel.class);

            if (model != null) {
                likers = model.likeList;

                // 判断是否可删除
                if (!TextUtils.isEmpty(model.createdById)
                        && (model.createdById.equals(AppSettings.getUserId(this)))) {
                    moreIcon.setVisibility(View.VISIBLE);
                }

                User user = UserModel.getInstance(this).queryUserByUserId(model.createdById);
                if (user != null && !TextUtils.isEmpty(user.getFullname())) {
                    nameText.setText(user.getFullname());
                    ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", avatarView,
                            circleImageOptions);
                }
                // The click listener is attached even when no local user matched, in which case it
                // receives null.
                avatarView.setOnClickListener(new AvatarClickListener(this, user));


                // 添加曾经被@的人
                String mentionsText = "";
                // The scope line joins scope and atScope when both are present, uses whichever one
                // exists otherwise, and stays empty when neither does. For example, two scope
                // entries and one at entry give three joined names.
                if (model.getScope() != null) {
                    if (model.atScope != null && model.atScope.length > 0) {
                        String[] scope = concat(model.getScope(), model.atScope);
                        mentionsText = joinNames(scope).toString();
                    } else {
                        String[] scope = model.getScope();
                        mentionsText = joinNames(scope).toString();
                    }
                } else if (model.atScope != null && model.atScope.length > 0) {
                    String[] scope = model.atScope;
                    mentionsText = joinNames(scope).toString();
                }
                scopeText.setText(mentionsText);
                timeText.setText(ScreenTextUtils.formatTime(model.createdAt));

                if (!TextUtils.isEmpty(model.content)) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(ScreenTextUtils.highlightAtUsers(this,
                            getResources().getColor(R.color.loading_circle_selected),
                            model.content,
                            model.atUser,
                            model.atGroup));
                }

                // Image i is loaded at its small size suffix into slot i and gets a click listener
                // that knows its index.
                if (model.attachments.length > 0) {
                    attachmentGrid.setVisibility(View.VISIBLE);

                    int attachmentCount = model.getAttachmentCount();
                    for (int i = 0; i < attachmentCount; i++) {
                        ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(model.attachments[i],
                                ImageNameHelper.ImageType.IAMGAE_SMALL), imageViews.get(i), defaultImageOptions);
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        imageViews.get(i).setOnClickListener(new AttachmentClickListener(this, model, i));
                    }
                }

                // The file count goes into moreCommentsButton, which getMoreButtonVisibility
                // parses to decide whether that button is shown.
                if (model.newAttachments != null) {
                    List attachmentArr = model.newAttachments;
                    int length = attachmentArr.size();
                    if (length > 0) {
                        commentsLoaded = true;
                        attachmentView.setVisibility(View.VISIBLE);
                        moreCommentsButton.setText(length + "");
                        attachmentView.removeAllViews();

                        attachmentView.setmAttachmentNews(attachmentArr);
                        attachmentView.notifyDateChanged();
                    } else {
                        commentsLoaded = false;
                        attachmentView.setVisibility(View.GONE);
                    }

                }

                // bind likes listener
                if (!TextUtils.isEmpty(model.likeCount)) {
                    loadingView.setVisibility(View.VISIBLE);
                    likeText.setText(String.format(getResources().getString(R.string.likes_number), model.likeCount));
                    bindLikersClick(this, likeText, model.likeList);
                }

                if (hasLiked()) {
                    likeIcon.setImageResource(R.drawable.workcircle_like_2);
                } else {
                    likeIcon.setImageResource(R.drawable.workcircle_like_1);
                }
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected final void onEditClicked() {
        // Flag 4 and the post id tell CommentActivity what to edit, and request code 1000 routes
        // its reply to the reload branch below.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("flag", 4);
        intent.putExtra("objectId", reportId);
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1000 with RESULT_OK refetches the post and comments. Code 1 with result 101 only
        // refreshes the attachment view and the adapter, and only while attachments are visible.
        if (requestCode == 1000
                && resultCode == RESULT_OK) {
            initData();
            loadComments();
        } else if (requestCode == 1 && resultCode == 101) {
            if (attachmentView.getVisibility() == View.VISIBLE && attachmentView.getChildCount() > 0) {
                attachmentView.notifyDateChanged();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
