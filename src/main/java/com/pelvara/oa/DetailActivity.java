package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.crm.dialog.LikesDialog;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.MoreActionDialog;
import com.pelvara.oa.fragment.ActivitiesListFragment;
import com.pelvara.oa.model.BasicDetailModel$Liker;
import com.pelvara.oa.model.Comment;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.DeleteActityApi;
import com.pelvara.oa.net.GetCommentsApi;
import com.pelvara.oa.net.LikeApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.customlistview.HeaderAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the detail screens of posts, tasks, announcements, reports and field visits
 * (PostDetailActivity, TaskDetailActivity, ARADetailActivity and its subclasses): a title bar with
 * back and "more" (delete), a list whose header is the item (createHeaderView) and whose rows are
 * its comments, and a bottom bar to comment and like.
 * <p>
 * Subclasses set reportId (the item id) and objectType (101 report, 103 task, 104 announcement,
 * 105 post, 106 field visit) before this onCreate runs; initViews runs before the header is made,
 * initData fetches the item and hands the answer to bindDetail, onEditClicked writes a comment.
 */
public abstract class DetailActivity extends BaseActivity implements View.OnClickListener {

    /** Id of the item shown and its object type code. */
    protected String reportId;
    protected String objectType;
    /** Name of the kind of item, label of its recipients, title of the page. */
    protected String detailType;
    protected String detailTitle;
    protected String pageTitle;
    /** Id of a field visit (AttendanceOutsideDetailActivity). */
    protected String attendanceId;
    /** The comment screen's kind of item (CommentActivity "flag") and the page number. */
    protected int flag;
    protected int pageIndex;

    /** The item as the server sent it. */
    protected JSONObject detailJson;
    protected Gson gson2 = new Gson();
    protected DisplayImageOptions defaultImageOptions;
    protected DisplayImageOptions circleImageOptions;
    protected LayoutInflater layoutInflater;

    protected TextView titleView;
    protected ImageView moreIcon;
    protected ProgressBar progressBar;
    protected ListView chatListView;
    protected ViewGroup headerContainer;
    protected View listHeaderView;
    protected HeaderAdapter adapter;
    /** The bottom bar: comment button, like button (icon, count text, its row). */
    protected View bottomBar;
    protected View bottomLayout;
    protected TextView commentButton;
    protected View likeRow;
    protected ImageView likeIcon;
    protected TextView likeText;
    protected View loadingView;
    /** Floating mark with the number of the item's file attachments. */
    protected TextView moreCommentsButton;
    protected boolean commentsLoaded;

    protected ArrayList<BasicDetailModel$Liker> likers = new ArrayList<>();
    protected final ArrayList<Comment> allComments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        layoutInflater = LayoutInflater.from(this);

        BitmapDisplayerImpl plain = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 400);
        BitmapDisplayerImpl circle = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        circle.setRoundPixels(10);
        defaultImageOptions = new DisplayImageOptions.Builder().displayer(plain)
                .showStubImage(R.drawable.img_report_default).showImageForEmptyUri(R.drawable.img_report_default)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        circleImageOptions = new DisplayImageOptions.Builder().displayer(circle)
                .showStubImage(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        titleView = findViewById(R.id.detail_title);
        findViewById(R.id.detail_back).setOnClickListener(this);
        moreIcon = findViewById(R.id.detail_more);
        moreIcon.setVisibility(View.GONE);
        moreIcon.setOnClickListener(this);
        progressBar = findViewById(R.id.detail_progress);
        chatListView = findViewById(R.id.detail_list);
        headerContainer = chatListView;
        bottomBar = findViewById(R.id.detail_bottom_bar);
        bottomLayout = bottomBar;
        commentButton = findViewById(R.id.detail_comment);
        commentButton.setOnClickListener(this);
        likeRow = findViewById(R.id.detail_like_row);
        likeRow.setOnClickListener(this);
        likeIcon = findViewById(R.id.detail_like_icon);
        likeText = findViewById(R.id.detail_like_text);
        loadingView = findViewById(R.id.detail_like_loading);
        moreCommentsButton = findViewById(R.id.detail_attachment_count);
        moreCommentsButton.setVisibility(View.GONE);

        initViews();
        listHeaderView = createHeaderView();
        if (listHeaderView != null) {
            chatListView.addHeaderView(listHeaderView, null, false);
        }
        adapter = new HeaderAdapter(this);
        adapter.setReportId(reportId);
        chatListView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        initData();
        loadComments();
    }

    /** Runs before the header is made; subclasses set their page fields here. */
    protected abstract void initViews();

    /** The item's header, the first row of the list. */
    protected abstract View createHeaderView();

    /** Asks the server for the item; the answer goes to bindDetail. */
    protected abstract void initData();

    /** Shows the item the server sent. */
    protected abstract void bindDetail(JSONObject json);

    /** Writes a comment on the item. */
    protected abstract void onEditClicked();

    /**
     * Shows the names of the given people or departments in view, or hides row when none is
     * known.
     */
    protected void bindNames(String[] ids, TextView view, View row) {
        String text = joinNames(ids).toString();
        if (TextUtils.isEmpty(text)) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * The names of the given ids joined with "、": people by full name, departments by name, the
     * company as "全公司"; unknown ids are left out.
     */
    protected final StringBuilder joinNames(String[] ids) {
        StringBuilder names = new StringBuilder();
        if (ids == null) {
            return names;
        }
        String companyId = YXUser.currentUser(this).getOrganizationId();
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            String name = null;
            User user = UserModel.getInstance(this).queryUserByUserId(id);
            if (user != null) {
                name = user.getFullname();
            } else if (id.equals(companyId)) {
                name = "全公司";
            } else {
                Organization org = OrganizationModel.getInstance(this).queryOrganization(id);
                if (org != null) {
                    name = org.getFullname();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(name.trim());
            }
        }
        return names;
    }

    /** a followed by b (either may be null). */
    protected static String[] concat(String[] a, String[] b) {
        int lengthA = a == null ? 0 : a.length;
        int lengthB = b == null ? 0 : b.length;
        String[] result = new String[lengthA + lengthB];
        if (lengthA > 0) {
            System.arraycopy(a, 0, result, 0, lengthA);
        }
        if (lengthB > 0) {
            System.arraycopy(b, 0, result, lengthA, lengthB);
        }
        return result;
    }

    /** True when the current user is among the item's likers. */
    protected final boolean hasLiked() {
        String me = YXUser.currentUser(this).getId();
        if (likers != null && me != null) {
            for (BasicDetailModel$Liker liker : likers) {
                if (liker != null && me.equals(liker.createdById)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the like count lists who liked the item. */
    protected static void bindLikersClick(final Activity activity, TextView view, final List<BasicDetailModel$Liker> likeList) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeList == null || likeList.isEmpty()) {
                    return;
                }
                List<User> users = new ArrayList<>();
                for (BasicDetailModel$Liker liker : likeList) {
                    User user = UserModel.getInstance(activity).queryUserByUserId(liker.createdById);
                    if (user != null) {
                        users.add(user);
                    }
                }
                new LikesDialog(activity).showLikers(users);
            }
        });
    }

    /** Asks the server for the item's comments; they fill the list. */
    protected final void loadComments() {
        GetCommentsApi api = new GetCommentsApi(reportId, objectType);
        new PelvaraHttpResponseHandler(this, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (isFinishing() || !(response instanceof GetCommentsApi.GetCommentApiResponse) || !ApiResults.ok(response)) {
                    return;
                }
                JSONObject json = ((GetCommentsApi.GetCommentApiResponse) response).mCommentsJsonObj;
                GetCommentsApi.CommentListData data = json == null ? null
                        : gson2.fromJson(json.toString(), GetCommentsApi.CommentListData.class);
                allComments.clear();
                if (data != null && data.commentList != null) {
                    allComments.addAll(data.commentList);
                }
                adapter.setChatList(new ArrayList<>(allComments));
                adapter.notifyDataSetChanged();
            }
        });
        PelvaraRestClient.execute(api);
    }

    /** How far the list's header starts below the window top (the title bar). */
    protected final int getHeaderOffset() {
        View title = findViewById(R.id.detail_title_bar);
        return getStatusBarHeight() + (title == null ? 0 : title.getHeight());
    }

    /** Same as getHeaderOffset, as PostDetailActivity calls it. */
    protected final int getTopOffset() {
        return getHeaderOffset();
    }

    protected final int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Offers to delete the item (shown to its author). */
    public void showMoreMenu() {
        new MoreActionDialog(this, new MoreActionDialog.OnMoreActionListener() {
            @Override
            public void onDeleteClick() {
                deleteActivity();
            }
        }).show();
    }

    /**
     * Deletes the item (reports, announcements, posts, field visits, tasks); the lists reload and
     * the screen closes.
     */
    protected final void deleteActivity() {
        String type = null;
        if ("101".equals(objectType)) {
            type = "reports";
        } else if ("103".equals(objectType)) {
            type = "tasks";
        } else if ("104".equals(objectType)) {
            type = "announcements";
        } else if ("105".equals(objectType)) {
            type = "posts";
        } else if ("106".equals(objectType)) {
            type = "outdoor";
        }
        if (type == null) {
            Toast.makeText(this, R.string.delete_activity_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        showDefaultLoading();
        DeleteActityApi api = new DeleteActityApi(type, reportId);
        new PelvaraHttpResponseHandler(this, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                dismissProgress();
                if (ApiResults.ok(response)) {
                    sendBroadcast(new Intent("com.pelvara.oa.action.task"));
                    setResult(ActivitiesListFragment.RESULT_CODE_REFRESH);
                    finish();
                } else {
                    ApiResults.toastFailure(DetailActivity.this, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /** Likes the item, or takes the like back; the icon and count follow. */
    private void toggleLike() {
        loadingView.setVisibility(View.VISIBLE);
        LikeApi api = new LikeApi(reportId, objectType);
        new PelvaraHttpResponseHandler(this, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (ApiResults.ok(response)) {
                    initData();
                } else {
                    loadingView.setVisibility(View.GONE);
                    ApiResults.toastFailure(DetailActivity.this, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail_back) {
            finish();
        } else if (id == R.id.detail_more) {
            showMoreMenu();
        } else if (id == R.id.detail_comment) {
            onEditClicked();
        } else if (id == R.id.detail_like_row) {
            toggleLike();
        }
    }
}
