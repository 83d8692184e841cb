/*
 * Shows one schedule's details above its comment thread and implements the ScheduleDetailView
 * callbacks for the SchedulePresenter it creates. onCreate binds the views, sets up the comment
 * adapter and asks the presenter to load both the schedule and its comments; the results arrive
 * through the show* and on* methods. scheduleStatus, written by showStatus, onEditApplied and
 * onDeleteApplied, decides what showRemark does. isActive, cleared by showDeleted, makes later
 * comment results be dropped. One ProgressDialog is created lazily, reused by showLoading and
 * dismissProgress, and dismissed in onDestroy if it is still showing.
 */
package com.pelvara.oa;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.model.Comment;
import com.pelvara.oa.model.CommonFileModel;
import com.pelvara.oa.net.GetCommentsApi;
import com.pelvara.oa.presenter.SchedulePresenter;
import com.pelvara.oa.presenter.view.ScheduleDetailView;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.views.customlistview.HeaderAdapter;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;


public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener, ScheduleDetailView {
    /**
     * Filled by showAttachments with file items and image URLs; refreshAttachments redraws it only
     * while it is visible and has children.
     */
    AttachmentView attachmentView;
    HeaderAdapter commentAdapter;
    private LinearLayout actionLayout;
    private TextView commentButton;

    private TextView backButton, titleText;
    private ImageView fabButton;
    private TextView leftActionButton, rightActionButton;
    SchedulePresenter presenter;
    Activity activity;
    private LayoutInflater inflater;
    private LinearLayout moreCommentsLayout;
    TextView moreCommentsText;

    /**
     * Full comment list from the last parse. The same ArrayList object is passed to the long-click
     * listener in onCreate, so the clear and addAll in parseComments keep that listener's list
     * current.
     */
    protected ArrayList<Comment> comments = new ArrayList<>();

    // ListView头视图
    private View headContainer;
    private ListView commentListView;

    // 空视图
    private RelativeLayout emptyLayout;

    // 日程状态和人员信息
    private RelativeLayout infoLayout;
    private ImageView avatarView;
    private TextView departmentText, nameText, positionText;

    // 日程内容信息
    private TextView subjectText;
    private TextView placeText;
    private TextView contentText;

    private LinearLayout attachmentContainer;
    private RelativeLayout stateLayout;
    private RelativeLayout remarkLayout;
    private TextView remarkText;
    private RelativeLayout reminderLayout, repeatLayout;
    private TextView reminderText, repeatText;
    private LinearLayout noteLayout;
    private TextView noteText;
    private LinearLayout containerLayout;

    // 日程被删除
    private LinearLayout deletedLayout;
    private TextView emptyText;
    // 日程状态
    private String scheduleStatus;

    /**
     * Circular avatar options used by showAvatar.
     */
    private DisplayImageOptions displayOptions2;

    // 日程被删除后不再显示评论
    private boolean isActive = true;
    /**
     * Comments whose unread field equals "1", rebuilt on each parse.
     */
    private List<Comment> unreadComments = new ArrayList<>();
    /**
     * The subset of comments handed to the adapter; the same object is cleared and refilled on
     * every parse.
     */
    protected ArrayList<Comment> visibleComments = new ArrayList<>();
    /**
     * Created on the first showLoading call and reused after that.
     */
    private ProgressDialog progressDialog5;
    ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_schedule_detail);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        presenter = new SchedulePresenter(this, this);

        // 日程信息
        headContainer = inflater.inflate(R.layout.activity_schedule_detail_head, null);
        commentListView = findViewById(R.id.meetingDetailsListView);
        commentListView.addHeaderView(headContainer);
        emptyLayout = findViewById(R.id.emptyLayout);
        stateLayout = findViewById(R.id.scheduleStateLayout);

        avatarView = findViewById(R.id.imageView);

        infoLayout = findViewById(R.id.infoLayout);

        nameText = findViewById(R.id.nameText);
        departmentText = findViewById(R.id.departmentText);

        positionText = findViewById(R.id.positionText);
        subjectText = findViewById(R.id.subjectText);
        placeText = findViewById(R.id.placeText);
        attachmentContainer = findViewById(R.id.attachmentContainer);
        contentText = findViewById(R.id.contentText);
        attachmentView = findViewById(R.id.calendar_attachment);
        noteLayout = findViewById(R.id.noteContainer);
        noteText = findViewById(R.id.noteText);

        reminderLayout = findViewById(R.id.remindLayout);
        reminderText = findViewById(R.id.reminderText);
        reminderText.setOnClickListener(this);
        repeatLayout = findViewById(R.id.repeatLayout);
        repeatText = findViewById(R.id.repeatText);

        // 日程相关操作
        actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
        leftActionButton = findViewById(R.id.leftButton);
        leftActionButton.setOnClickListener(this);
        rightActionButton = findViewById(R.id.rightButton);
        rightActionButton.setOnClickListener(this);
        commentButton = findViewById(R.id.commentButton);
        commentButton.setOnClickListener(this);
        commentButton.setText(getResources().getString(R.string.meeting_btn_comment));
        fabButton = findViewById(R.id.fab_button);
        fabButton.setImageResource(R.drawable.img_clockin);
        fabButton.setOnClickListener(this);

        // 头部标题栏
        titleText = (TextView) findViewById(R.id.title_textview);
        titleText.setText(R.string.calendar_title_detail);
        backButton = findViewById(R.id.titleLeftButton);
        backButton.setOnClickListener(this);

        // 日程被删除
        deletedLayout = (LinearLayout) findViewById(R.id.scheduleDeletedLayout);
        emptyText = findViewById(R.id.descriptionView);

        containerLayout = findViewById(R.id.containerLayout);

        remarkLayout = findViewById(R.id.remarkLayout);
        remarkText = findViewById(R.id.remarkText);

        iconView = findViewById(R.id.iconView);

        // bottomLine starts hidden; showEditMode makes it visible again.
        findViewById(R.id.viewDivider).setVisibility(View.GONE);
        findViewById(R.id.bottomLine).setVisibility(View.GONE);
        moreCommentsLayout = findViewById(R.id.moreCommentLayout);
        moreCommentsText = findViewById(R.id.moreCommentText);

        // The comment button and the add-attend row stay hidden until showStatus chooses a layout
        // for the status.
        hideView(commentButton);
        findViewById(R.id.addAttendLayout).setVisibility(View.GONE);

        // Circular shape with no animation; RGB_565 uses two bytes per pixel instead of the four
        // of ARGB_8888.
        BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        bitmapDisplayer.setRoundPixels(10);
        displayOptions2 = new DisplayImageOptions.Builder().displayer(bitmapDisplayer).showStubImage(R.drawable.photo_stub).showImageForEmptyUri(R.drawable.photo_stub).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        attachmentView.setOnFileItemClickListener(new FileItemClickListener(this));
        attachmentView.setOnImageItemClickListener(new ImageItemClickListener(this));

        commentAdapter = new HeaderAdapter(this);
        commentAdapter.setOnCommentClickListener(new CommentClickListener(this));
        // The report id comes from the presenter and is set before the adapter is attached to the
        // list.
        commentAdapter.setReportId(presenter.getReportId());
        commentListView.setAdapter(commentAdapter);
        // The adapter also acts as the list's scroll listener.
        commentListView.setOnScrollListener(commentAdapter);

        // 日程内容
        presenter.loadSchedule();

        // 评论区
        presenter.loadComments();

        // The schedule id is read from the "schedule_id" intent extra; the attached
        // CommentLoadListener lets the long-click listener report back to this activity.
        CommentLongClickListener listener = new CommentLongClickListener(this, getIntent().getStringExtra("schedule_id"), comments);
        listener.setCommentLoadListener(new CommentLoadListener(this));
        commentListView.setOnItemLongClickListener(listener);

    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        if (progressDialog5 != null && progressDialog5.isShowing()) {
            progressDialog5.dismiss();
        }
        super.onDestroy();
    }

    /**
     * @param requestCode 请求代码
     * @param resultCode  结果代码
     * @param data        附加数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled by the presenter; this activity only forwards them.
        presenter.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 显示主题和地点
     */
    @Override
    public final void showSubjectAndPlace(String subject, String place, boolean isMeeting) {
        // For a meeting both subject and place are set; otherwise the place is hidden, but only
        // when the subject is non-empty. An empty value leaves the earlier text in place.
        showView(infoLayout);

        if (isMeeting) {
            if (isNotEmpty(subject)) {
                subjectText.setText(subject);
            }

            if (isNotEmpty(place)) {
                placeText.setText(place);
            }
        } else {
            if (isNotEmpty(subject)) {
                subjectText.setText(subject);
                hideView(placeText);
            }
        }

    }

    /**
     * 显示附件
     */
    @Override
    public final void showAttachments(String content, List<CommonFileModel> files, List<String> images) {
        // The container is hidden only when the text, the files and the images are all empty; a
        // null list counts as empty.
        if (!isNotEmpty(content) && (files == null || files.size() <= 0) && (images == null || images.size() <= 0)) {
            hideView(attachmentContainer);
        } else {
            showView(attachmentContainer);
            // 显示描述
            if (isNotEmpty(content)) {
                showView(contentText);
                contentText.setText(content);
            } else {
                hideView(contentText);
            }

            // 显示附件
            if ((files != null && files.size() > 0) || (images != null && images.size() > 0)) {
                showView(attachmentView);
                // 附件
                if (files != null && files.size() > 0) {
                    // Each CommonFileModel is converted into a FileItem for the attachment view.
                    ArrayList<FileItem> list = new ArrayList<>();

                    for (CommonFileModel file : files) {
                        list.add(CommonFileModel.buildAbstractDataItem(file));
                    }
                    if (list.size() > 0) {
                        attachmentView.setFiles(list);
                    } else {
                        attachmentView.setFiles(null);
                    }
                } else {
                    attachmentView.setFiles(null);
                }

                // 图片
                attachmentView.setImages(images);
            } else {
                hideView(attachmentView);
            }
        }
    }

    /**
     * Returns false for null or zero-length text; text made only of spaces counts as non-empty.
     */
    private static boolean isNotEmpty(String content) {
        return content != null && !TextUtils.isEmpty(content);
    }

    /**
     * Only a VISIBLE view becomes GONE; an INVISIBLE view is left unchanged, and null is ignored.
     */
    private static void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Makes any view that is not VISIBLE (GONE or INVISIBLE) visible; null is ignored.
     */
    private static void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text is written only when the layout is shown, so a hidden layout keeps its old text.
     */
    private static void setTextOrHide(ViewGroup layout, TextView textView, String content) {
        if (isNotEmpty(content)) {
            showView(layout);
            textView.setText(content);
        } else {
            hideView(layout);
        }
    }

    /**
     * 显示提醒
     */
    @Override
    public final void showReminder(String content) {
        setTextOrHide(reminderLayout, reminderText, content);
    }

    /**
     * 显示备注
     */
    @Override
    public final void showNote(String content) {
        setTextOrHide(noteLayout, noteText, content);
    }

    /**
     * 显示重复
     */
    @Override
    public final void showRepeat(String content) {
        setTextOrHide(repeatLayout, repeatText, content);
    }

    /**
     * 显示评论
     */
    @Override
    public final void showComments(JSONObject response) {
        // After deletion the result is discarded and the empty view stays hidden.
        if (!isActive) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            parseComments(response);
        }
    }

    /**
     * 评论区
     */
    protected final void parseComments(JSONObject response) {

        // A response with no "data" key changes nothing: the list, the empty view and the "more"
        // row keep their current state.
        if (response.has("data")) {
            // Gson parses the whole response into CommentListData, not only the data field.
            GetCommentsApi.CommentListData resp = new Gson().fromJson(response.toString(),
                    GetCommentsApi.CommentListData.class);
            if (resp != null && resp.commentList != null && resp.commentList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                comments.clear();
                comments.addAll(resp.commentList);
                unreadComments.clear();
                visibleComments.clear();
                // The "more" row is hidden first and shown again below only if some comments are
                // left out.
                moreCommentsLayout.setVisibility(View.GONE);
                for (int i = 0; i < comments.size(); i++) {
                    if ("1".equals(comments.get(i).unread)) {
                        unreadComments.add(comments.get(i));
                    }
                }

                // Three comments or fewer are all shown. With more than three, the unread ones are
                // shown if any exist, otherwise the last three. Example: five comments with two
                // unread show those two; five with none unread show indexes 2, 3 and 4.
                if (comments.size() <= 3) {
                    visibleComments.addAll(comments);
                } else {
                    if (unreadComments.size() > 0) {
                        visibleComments.addAll(unreadComments);
                    } else {
                        for (int i = comments.size() - 3; i < comments.size(); i++) {
                            visibleComments.add(comments.get(i));
                        }
                    }
                }
                // Despite its name, unreadComment holds the number of comments left out of the
                // visible list, e.g. 5 - 2 = 3 in the first example above.
                int unreadComment = comments.size() - visibleComments.size();
                if (unreadComment > 0) {
                    moreCommentsLayout.setVisibility(View.VISIBLE);
                    moreCommentsText.setText(String.format(getString(R.string.more_comment), String.valueOf(unreadComment)));
                    // The click listener gets the count of comments left out.
                    moreCommentsLayout.setOnClickListener(new MoreCommentsClickListener(this, unreadComment));
                }
                commentAdapter.setChatList(visibleComments);
                commentAdapter.notifyDataSetChanged();
            } else {
                // A missing or empty comment list shows the empty view and clears the adapter with
                // null.
                emptyLayout.setVisibility(View.VISIBLE);
                commentAdapter.setChatList(null);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据不同的日程状态显示不同的界面
     */
    @Override
    public final void showStatus(String status) {
        // The status is stored for showRemark, so showStatus must run first for the remark to
        // follow the status. "0" shows the state bar, the action buttons and the add-attend row,
        // and hides the comment button and the fab. "1" and "2" hide the state bar and switch to
        // showEditMode. Any other value, or an empty one, only reveals the container.
        showView(containerLayout);
        scheduleStatus = status;

        if (isNotEmpty(status)) {
            if ("0".equals(status)) {
                showView(stateLayout);
                showView(actionLayout);
                findViewById(R.id.addAttendLayout).setVisibility(View.VISIBLE);
                hideView(commentButton);
                findViewById(R.id.bottomLine).setVisibility(View.GONE);
                hideView(fabButton);
            } else if ("1".equals(status)) {
                hideView(stateLayout);
                showEditMode();
                showView(fabButton);
            } else if ("2".equals(status)) {
                hideView(stateLayout);
                showEditMode();
                showView(fabButton);
            }
        }
    }

    /**
     * 显示日程已被删除
     */
    @Override
    public final void showDeleted() {
        // Clearing isActive makes later showComments calls ignore their result. The adapter is
        // detached, and the list background is changed to gray.
        hideView(containerLayout);
        hideView(fabButton);
        hideView(actionLayout);
        hideView(commentButton);
        hideView(emptyLayout);
        isActive = false;
        findViewById(R.id.bottomLine).setVisibility(View.GONE);
        // 列表修改背景色
        commentListView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        commentListView.setAdapter(null);
        showView(deletedLayout);
        emptyText.setText("该日程已经被删除~");

    }

    /**
     * 设置用户名
     */
    @Override
    public final void showName(String name) {
        if (isNotEmpty(name)) {
            nameText.setText(name);
        }
    }

    /**
     * 设置用户部门
     */
    @Override
    public final void showDepartment(String department) {
        if (isNotEmpty(department)) {
            departmentText.setText(department);
        }
    }

    /**
     * 设置用户头像
     */
    @Override
    public final void showAvatar(String avatar) {
        // The small-size suffix is appended to the avatar URL before loading; a null or empty
        // avatar leaves the view untouched.
        if (isNotEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(avatar, ImageType.IAMGAE_SMALL),
                    avatarView, displayOptions2);
        }
    }

    /**
     * 设置用户职位
     */
    @Override
    public final void showPosition(String position) {
        // Also reveals infoLayout, as showSubjectAndPlace does.
        showView(infoLayout);
        if (isNotEmpty(position)) {
            positionText.setText(position);
        }
    }

    /**
     * 状态不为"0"时显示备注
     */
    @Override
    public final void showRemark(String content) {
        // A scheduleStatus that was never set is null, which is not "0", so the remark row is
        // shown. setTextOrHide can then hide the row again when the content is empty.
        if (!"0".equals(scheduleStatus)) {
            showView(remarkLayout);
            setTextOrHide(remarkLayout, remarkText, content);
        } else {
            hideView(remarkLayout);
        }
    }

    /**
     * 刷新附件
     */
    @Override
    public final void refreshAttachments() {
        // Both the attachment view and the comment adapter are refreshed, but only while
        // attachments are visible and present.
        if (attachmentView.getVisibility() == View.VISIBLE && attachmentView.getChildCount() > 0) {
            attachmentView.notifyDateChanged();
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 移除状态栏并切换为普通显示
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onEditApplied() {
        // The state bar is removed from the container, not just hidden, and the LayoutTransition
        // animates that removal. The status becomes "1" so that a later showRemark shows the
        // remark.
        if (stateLayout != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                containerLayout.setLayoutTransition(new LayoutTransition());
            }
            scheduleStatus = "1";
            containerLayout.removeView(stateLayout);
            showEditMode();
        }
    }

    /**
     * 移除状态栏并切换为普通显示
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onDeleteApplied() {
        // Handled exactly as onEditApplied: the state bar is removed, the status becomes "1" and
        // the edit-mode layout is applied.
        if (stateLayout != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                containerLayout.setLayoutTransition(new LayoutTransition());
            }
            scheduleStatus = "1";
            containerLayout.removeView(stateLayout);
            showEditMode();
        }
    }

    /**
     * 显示日程信息的视图
     */
    private void showEditMode() {
        showView(commentButton);
        findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
        hideView(actionLayout);
        findViewById(R.id.addAttendLayout).setVisibility(View.GONE);
        showView(fabButton);
    }

    /**
     * 准备好展示界面
     */
    @Override
    public final void onReady() {
        // Ready only means the loading dialog is closed.
        dismissProgress();
    }

    @Override
    public final void showLoading() {
        showLoading(getResources().getString(R.string.loading_text));

    }

    /**
     * 消息提示
     */
    @Override
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Each action is passed to the presenter, except the back button, which finishes the
        // activity; clicks from other view ids are ignored.
        switch (v.getId()) {
            case R.id.fab_button:
                presenter.onFabClick();
                break;
            case R.id.leftButton:
                presenter.onLeftActionClick();
                break;
            case R.id.rightButton:
                presenter.onRightActionClick();
                break;
            case R.id.reminderText:
                presenter.onReminderClick();
                break;
            case R.id.commentButton:
                presenter.onCommentClick();
                break;
            case R.id.titleLeftButton:
                finish();
                break;
        }

    }

    /**
     * 显示加载中
     */
    @Override
    public final void showLoading(String message) {
        // The dialog can be cancelled with Back but not by touching outside it.
        if (progressDialog5 == null) {
            progressDialog5 = new ProgressDialog(this);
            progressDialog5.setMessage(message);
            progressDialog5.setCancelable(true);
            progressDialog5.setCanceledOnTouchOutside(false);
        }
        // The message is set on every call, so a reused dialog shows the new text.
        progressDialog5.setMessage(message);
        if (!isFinishing() && !progressDialog5.isShowing()) {
            progressDialog5.show();
        }
        // A new cancel listener replaces the old one on every call.
        progressDialog5.setOnCancelListener(new ProgressCancelListener(this));
    }

    /**
     * 停止显示加载中
     */
    @Override
    public final void dismissProgress() {
        // Skipped while the activity is finishing.
        if (!isFinishing() && progressDialog5 != null && progressDialog5.isShowing()) {
            progressDialog5.dismiss();
        }
    }

}
