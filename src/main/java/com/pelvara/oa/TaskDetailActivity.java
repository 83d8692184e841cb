/*
 * Shows one task's detail screen. createHeaderView inflates the header and collects its views,
 * onResume requests the task and its comments, and bindDetail fills the header from the JSON
 * reply, showing or hiding each row according to the data. bindDetail stores the parsed task in
 * taskDetail, and the click and dialog callbacks read that field, so they rely on a detail having
 * been bound first. The status button, the reconfirm dialog and the action dialog switch the task
 * status between "0" and "2" through executeTask. The comment and edit screens are opened for a
 * result, and a successful return loads the task again.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.BaseDialog;
import com.pelvara.oa.dialog.TaskActionDialog;
import com.pelvara.oa.dialog.TaskActionListener;
import com.pelvara.oa.dialog.TaskReconfirmDialog;
import com.pelvara.oa.dialog.TaskStatusListener;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.TaskDetail;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ExecuteTasksApi;
import com.pelvara.oa.net.GetTaskInfoApi;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.CustomGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskDetailActivity extends DetailActivity implements View.OnClickListener, TaskActionListener, TaskStatusListener {

    private LinearLayout contentLayout;
    /**
     * Built again on each tap of the info button, so it always gets the current creator flag and
     * status.
     */
    private TaskActionDialog taskActionDialog;
    /**
     * Created on the first tap of the status button and reused after that; setMode updates it for
     * the current status.
     */
    private TaskReconfirmDialog statusDialog;
    /**
     * Delete confirmation dialog, created on first use and always shown in mode 0.
     */
    private TaskReconfirmDialog deleteDialog;
    /** 状态按钮 */
    private ImageView statusButton;

    /**
     * Task parsed by the latest bindDetail call; the click handlers, isCurrentUserInvolved and
     * executeTask all read it.
     */
    private TaskDetail taskDetail;
    /**
     * Header block that bindDetail hides first and shows again only when content, a customer,
     * attachments or a feedback list exist.
     */
    private View detailSection;

    /** header layout */
    protected TextView titleView3;
    private View statusDivider;

    protected TextView creatorView;
    protected TextView principalView;
    protected TextView scopeView;
    protected TextView dueDateView;
    protected TextView createdAtView;
    protected View receiptRow;
    protected TextView receiptView;
    public TextView customerNameView;
    protected TextView contentView;
    /** 查看 */
    protected TextView readTab;
    /** 未看 */
    protected TextView unreadTab;
    /** 已读未读 详情 */
    protected View detailPanel;
    /** 回执 */
    protected View receiptPanel;
    protected TextView statusView;
    protected TextView creatorNameView;
    protected TextView readCountView;
    protected TextView dueLabel;
    protected TextView scopeLabel;
    protected CustomeDetailAttachmentView newAttachmentView;
    protected CustomGridLayout attachmentGrid;
    protected View principalRow;
    protected TextView principalNameView;
    protected View scopeRow;
    protected BaseDialog baseDialog;
    /**
     * Eight image slots, filled in createHeaderView in order image1 to image8, so attachment index
     * i goes to slot i.
     */
    protected ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    public View customerRow;

    @Override
    protected void onCreate(Bundle args) {

        // The task id comes from the "taskId" extra, the key that launch writes. It is stored
        // together with objectType before super.onCreate runs, so both are set by the time the
        // base class's creation code executes.
        reportId = getIntent().getStringExtra("taskId");
        objectType = "103";

        super.onCreate(args);

        titleView.setText(R.string.task_title);
        chatListView.setOnScrollListener(adapter);
        chatListView.setOnScrollListener(new TaskDetailScrollListener(this));
    }

    @Override
    protected final void initViews() {
        pageIndex = 6;
    }

    @Override
    protected final View createHeaderView() {
        // Inflated with no parent; the base class decides where the returned header goes.
        View head = getLayoutInflater().inflate(R.layout.layout_task_detail_head, null);

        // Taps are handled by the task_status_btn case of onClick. bindDetail turns clicking off
        // for users who are neither the creator nor involved.
        statusButton = head.findViewById(R.id.task_status_btn);
        statusButton.setOnClickListener(this);

        detailPanel = head.findViewById(R.id.task_detail_ll);
        receiptPanel = head.findViewById(R.id.task_receipt_ll);

        titleView3 = head.findViewById(R.id.task_title_tv);
        contentLayout = head.findViewById(R.id.task_content_ll);
        contentView = head.findViewById(R.id.detail_content);
        detailSection = head.findViewById(R.id.detail_section);
        statusDivider = head.findViewById(R.id.task_status_divider1);
        creatorView = head.findViewById(R.id.creator_tv);
        readTab = head.findViewById(R.id.read_tab);
        principalView = (TextView) head.findViewById(R.id.principal_tv);
        dueLabel = head.findViewById(R.id.due_label_tv);
        unreadTab = head.findViewById(R.id.unread_tab);
        creatorNameView = head.findViewById(R.id.creator_name_tv);
        principalRow = head.findViewById(R.id.principal_row);
        readCountView = head.findViewById(R.id.read_info_tv);
        principalNameView = head.findViewById(R.id.principal_name_tv);
        scopeRow = head.findViewById(R.id.scope_row);
        scopeLabel = head.findViewById(R.id.scope_label_tv);
        scopeView = head.findViewById(R.id.scope_tv);
        statusView = head.findViewById(R.id.status_tv);
        createdAtView = head.findViewById(R.id.create_date_tv);
        dueDateView = head.findViewById(R.id.due_date_tv);

        // The two tabs switch between receiptPanel and detailPanel in onClick.
        readTab.setOnClickListener(this);
        unreadTab.setOnClickListener(this);

        receiptRow = head.findViewById(R.id.receipt_row);
        receiptView = head.findViewById(R.id.receipt_tv);
        // Handled by onClick until bindDetail sets a ReceiptClickListener on this view, which
        // happens when both receipt lists are present.
        receiptView.setOnClickListener(this);

        newAttachmentView = head.findViewById(R.id.new_attachment_lv);
        attachmentGrid = head.findViewById(R.id.attachment_grid);

        ImageView imageView1 = head.findViewById(R.id.image1);
        ImageView imageView2 = head.findViewById(R.id.image2);
        ImageView imageView3 = head.findViewById(R.id.image3);
        ImageView imageView4 = head.findViewById(R.id.image4);
        ImageView imageView5 = head.findViewById(R.id.image5);
        ImageView imageView6 = head.findViewById(R.id.image6);
        ImageView imageView7 = head.findViewById(R.id.image7);
        ImageView imageView8 = head.findViewById(R.id.image8);

        // The order matters, because bindDetail maps attachment index i to imageViews.get(i).
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageViews.add(imageView5);
        imageViews.add(imageView6);
        imageViews.add(imageView7);
        imageViews.add(imageView8);

        customerRow = head.findViewById(R.id.customer_row);
        customerNameView = head.findViewById(R.id.customer_name_tv);

        return head;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first start and a return from another screen, so the
        // header is always rebuilt from fresh data.
        initData();
        loadComments();

        super.onResume();
    }

    // visibility of the attachment count badge for the given scroll offset
    int resolveNewAttachmentVisibility(int offset) {
        // Checks the offset first: it must be below the screen height minus the comment button
        // height, or the badge's bottom must be above the bottom bar plus the status bar.
        if (offset > AppEnvironment.screenHeight - commentButton.getHeight()
                || offset + newAttachmentView.getHeight() < bottomBar.getHeight() + getStatusBarHeight()) {
            // bindDetail keeps moreCommentsButton's text at the feedback count, and sets it to "0"
            // before a reload. For example, "3" gives VISIBLE when the offset test passes, while
            // "0", an empty text or a non-numeric text gives GONE.
            String text = moreCommentsButton.getText().toString();
            if (text != null && !TextUtils.isEmpty(text)) {
                try {
                    int count = Integer.parseInt(text);
                    if (count > 0) {
                        return View.VISIBLE;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return View.GONE;
    }

    @Override
    protected final void initData() {
        // Builds the request from reportId, which is the task id. The reply goes to a
        // TaskInfoResponseHandler that holds this activity.
        final GetTaskInfoApi taskInfoApi = new GetTaskInfoApi(reportId);
        final TaskInfoResponseHandler taskInfoResponseHandler = new TaskInfoResponseHandler(this);
        PelvaraHttpResponseHandler responseHandler = new PelvaraHttpResponseHandler(this, taskInfoApi, taskInfoResponseHandler);
        PelvaraRestClient.execute(taskInfoApi);
    }

    @Override
    protected final void bindNames(String[] userIds, TextView nameView, View row) {
        // The row is shown only if the joined names come out non-empty, so ids that resolve to no
        // names hide the row.
        StringBuilder sb = joinNames(userIds);
        String text = sb.toString();
        if (!TextUtils.isEmpty(text)) {
            row.setVisibility(View.VISIBLE);
            nameView.setText(text);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void bindDetail(JSONObject jo) {
        detailJson = jo;

        // A reply with no "data" key, or an empty one, changes none of the views and leaves the
        // progress bar as it was.
        String data = "";
        if (jo.has("data")) {
            data = JsonUtils.getString(jo, "data");
        }

        if (!TextUtils.isEmpty(data)) {

            TaskDetail detail = gson2.fromJson(data, TaskDetail.class);
            if (null != detail) {

                // Starts hidden. The content, customer, attachment and feedback steps below each
                // show it when they have something to display.
                detailSection.setVisibility(View.GONE);

                taskDetail = detail;
                likers = detail.likeList;

                // The creator's name is looked up locally by id. If the user isn't found or has no
                // full name, the two creator views keep their previous text.
                User user = UserModel.getInstance(this).queryUserByUserId(detail.createdById);
                if (user != null && !TextUtils.isEmpty(user.getFullname())) {
                    creatorView.setText(user.getFullname());
                    creatorNameView.setText(user.getFullname());
                }

                if (taskDetail.principalIds != null && taskDetail.principalIds.length > 0) {
                    bindNames(taskDetail.principalIds, principalView, principalRow);
                    // Copies the text bindNames just wrote, so both principal views show the same
                    // names.
                    principalNameView.setText(principalView.getText().toString());
                }

                // When both scope lists exist, they are joined before the names are resolved: a
                // scope of [a, b] and an atScope of [c] give [a, b, c]. If neither exists, the
                // scope row keeps its previous state.
                if (taskDetail.getScope() != null) {
                    if (taskDetail.atScope != null && taskDetail.atScope.length > 0) {
                        bindNames(concat(taskDetail.getScope(), taskDetail.atScope), scopeView, scopeRow);
                    } else {
                        bindNames(taskDetail.getScope(), scopeView, scopeRow);
                    }
                } else if (taskDetail.atScope != null && taskDetail.atScope.length > 0) {
                    bindNames(taskDetail.atScope, scopeView, scopeRow);
                }

                if (!TextUtils.isEmpty(detail.dueDate)) {
                    // An empty due date shows the "unlimited" string. An empty creation date shows
                    // a fixed placeholder text.
                    dueDateView.setText(ScreenTextUtils.formatDate(taskDetail.dueDate));
                } else {
                    dueDateView.setText(R.string.unlimited);
                }
                if (!TextUtils.isEmpty(detail.createdAt)) {
                    createdAtView.setText(ScreenTextUtils.formatDate(taskDetail.createdAt));
                } else {
                    createdAtView.setText("无");
                }

                //为Title和Content赋值前，先判断是否为空串
                if (!TextUtils.isEmpty(taskDetail.title)) {
                    titleView3.setVisibility(View.VISIBLE);
                    titleView3.setText(taskDetail.title);
                }
                // Hidden before the check, so content left over from an earlier load does not stay
                // on screen when the new content is empty.
                contentLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(taskDetail.content)) {
                    detailSection.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    contentView.setText(ScreenTextUtils.highlightAtUsers(this, getResources().getColor(R.color.blue), taskDetail.content,
                            taskDetail.atUser, taskDetail.atGroup));
                }

                // A customer row appears only with an associated customer. Tapping it opens that
                // customer via TaskCustomerClickListener.
                if (detail.associateCustomer != null) {
                    detailSection.setVisibility(View.VISIBLE);
                    customerRow.setVisibility(View.VISIBLE);

                    customerNameView.setText(detail.associateCustomer.name);
                    customerRow.setOnClickListener(new TaskCustomerClickListener(this, detail));
                } else {
                    customerRow.setVisibility(View.GONE);
                }

                // Every slot is cleared and hidden before the new attachments are drawn. Without
                // this, images from a previous resume would stay in slots that the new task no
                // longer uses.
                if (imageViews != null) {
                    //清除所有附件缓存
                    for (ImageView imageView : imageViews) {
                        imageView.setImageDrawable(null);
                        imageView.setVisibility(View.GONE);
                    }
                    attachmentGrid.setVisibility(View.GONE);

                }

                if (detail.attachments.length > 0) {
                    detailSection.setVisibility(View.VISIBLE);
                    attachmentGrid.setVisibility(View.VISIBLE);
                    // Each index up to this count is used with imageViews.get(i) and
                    // attachments[i], so the count must not be more than the eight slots or the
                    // array length. Each image is loaded at its small-size name and gets a click
                    // listener that knows its index.
                    int count = detail.getAttachmentCount();
                    for (int i = 0; i < count; i++) {
                        ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(detail.attachments[i], ImageType.IAMGAE_SMALL), imageViews.get(i),
                                defaultImageOptions);
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        imageViews.get(i).setOnClickListener(new TaskDetailImageClickListener(this, detail, i));
                    }
                }

                int status = Integer.parseInt(detail.status);

                // The more icon appears for the task's creator and for anyone
                // isCurrentUserInvolved accepts, and is hidden for everyone else.
                if (taskDetail.createdById != null && YXUser.isCurrentUserId(this, taskDetail.createdById)) {
                    moreIcon.setVisibility(View.VISIBLE);
                } else if (isCurrentUserInvolved()) {
                    moreIcon.setVisibility(View.VISIBLE);
                } else {
                    moreIcon.setVisibility(View.GONE);
                }

                // The row is shown only when receiptRequired is "1" and both lists exist. Any
                // other non-empty value hides it. An empty value, or "1" with a missing list,
                // leaves the row as it was.
                if (!TextUtils.isEmpty(taskDetail.receiptRequired)) {
                    if (taskDetail.receiptRequired.equals("1")) {
                        if (taskDetail.readReceipt != null && taskDetail.unreadReceipt != null) {
                            receiptRow.setVisibility(View.VISIBLE);
                            ArrayList<String> readReceipt = taskDetail.readReceipt;
                            ArrayList<String> unreadReceipt = taskDetail.unreadReceipt;
                            // Read count equal to the total means nothing is unread, so the
                            // all-viewed text with the total is shown. For example, 3 read and 2
                            // unread gives the reading text with "2" unread out of "5"; 5 read and
                            // 0 unread gives the all-viewed text with "5".
                            receiptView.setText(
                                    ((readReceipt.size()) == (readReceipt.size() + unreadReceipt.size())) ?
                                            String.format(getString(R.string.receipt_of_all_view),
                                                    String.valueOf(readReceipt.size() + unreadReceipt.size())) :
                                            String.format(getString(R.string.task_receipt_of_reading),
                                                    String.valueOf(unreadReceipt.size()),
                                                    String.valueOf(readReceipt.size() + unreadReceipt.size())));
                            receiptView.setOnClickListener(new ReceiptClickListener(
                                    this,
                                    taskDetail.readReceipt,
                                    taskDetail.unreadReceipt));
                        }
                    } else {
                        receiptRow.setVisibility(View.GONE);
                    }
                }

                // The like count text is set only when the task carries a non-empty likeCount. The
                // icon below depends only on hasLiked.
                if (!TextUtils.isEmpty(taskDetail.likeCount)) {

                    loadingView.setVisibility(View.VISIBLE);
                    likeText.setText(String.format(getResources().getString(R.string.like_count), taskDetail.likeCount));
                    bindLikersClick(this, likeText, taskDetail.likeList);
                }

                if (hasLiked()) {
                    likeIcon.setImageResource(R.drawable.icon_like);
                } else {
                    likeIcon.setImageResource(R.drawable.icon_like_normal);
                }

                status = Integer.parseInt(taskDetail.status);

                // The creator and involved users get the real icons: pause for status 0 and play
                // otherwise. Everyone else gets the "fake" versions of the same icons, and the
                // button stops taking clicks.
                if (taskDetail.createdById != null && YXUser.isCurrentUserId(this, taskDetail.createdById)) {
                    if (status == 0) {
                        statusButton.setImageResource(R.drawable.icon_task_pause);
                    } else {
                        statusButton.setImageResource(R.drawable.icon_task_play);
                    }
                } else if (isCurrentUserInvolved()) {
                    if (status == 0) {
                        statusButton.setImageResource(R.drawable.icon_task_pause);
                    } else {
                        statusButton.setImageResource(R.drawable.icon_task_play);
                    }
                } else {
                    if (status == 0) {
                        statusButton.setImageResource(R.drawable.icon_task_pause_fake);
                        statusButton.setClickable(false);
                    } else {
                        statusButton.setImageResource(R.drawable.icon_task_play_fake);
                        statusButton.setClickable(false);
                    }
                }
            }

            // Runs after any non-empty data, even if parsing gave no task.
            progressBar.setVisibility(View.GONE);

            //为反馈赋值
            newAttachmentView.removeAllViews();
            moreCommentsButton.setText("0");
            moreCommentsButton.setVisibility(View.GONE);
            List attachments = detail != null ? detail.newAttachments : null;
            if (attachments != null) {
                detailSection.setVisibility(View.VISIBLE);
                if (attachments.size() > 0) {
                    newAttachmentView.setVisibility(View.VISIBLE);
                    commentsLoaded = true;
                    moreCommentsButton.setText("" + attachments.size());
                    moreCommentsButton.setVisibility(View.VISIBLE);
                    newAttachmentView.setmAttachmentNews(attachments);
                    newAttachmentView.notifyDateChanged();
                } else {
                    newAttachmentView.setVisibility(View.GONE);
                    moreCommentsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 当前用户（本人、所在部门、组织或群组）是否为任务的执行人
     */
    private boolean isCurrentUserInvolved() {
        // Each principal id is checked in turn against the current user's id, every one of their
        // department ids, their organization id, and a chat whose targetType is "1". The method
        // returns true at the first match and false when there are no principals or none match.
        boolean isCurrentUserInvolved = false;
        String[] principals = taskDetail.principalIds;
        if (principals == null) {
            return false;
        }
        for (int i = 0; i < principals.length; i++) {
            String id = principals[i];
            if (YXUser.isCurrentUserId(this, id)) {
                isCurrentUserInvolved = true;
                break;
            } else {
                // The department ids are fetched again for each principal that is not the user's
                // own id.
                String[] departmentIds = YXUser.currentUser(this).getAllDepartmentIds();
                for (int j = 0; j < departmentIds.length; j++) {
                    if (departmentIds[j].equals(id)) {
                        isCurrentUserInvolved = true;
                        return isCurrentUserInvolved;
                    }
                }
                if (YXUser.currentUser(this).getOrganizationId().equals(id)) {
                    isCurrentUserInvolved = true;
                    return isCurrentUserInvolved;
                }
                com.pelvara.oa.chat.ChatDataManager chatDataManager = com.pelvara.oa.chat.ChatDataManager.getInstance();
                ChatData chatData = chatDataManager.getChatData(id);
                if (chatData != null && chatData.targetType.equals("1")) {
                    isCurrentUserInvolved = true;
                    return isCurrentUserInvolved;
                }
            }
        }
        return isCurrentUserInvolved;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //已读未读
            case R.id.read_tab:
                receiptPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.GONE);
                break;
            case R.id.unread_tab:
                receiptPanel.setVisibility(View.GONE);
                detailPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.task_status_btn:
                // Status 0 opens the dialog in mode 1, and any other status opens it in mode 2.
                // Mode 0 is kept for the delete dialog in showMoreMenu.
                int targetStatus = Integer.parseInt(taskDetail.status) == 0 ? 1 : 2;
                if (statusDialog == null) {
                    statusDialog = new TaskReconfirmDialog(this, this, targetStatus);
                } else {
                    statusDialog.setMode(targetStatus);
                }
                statusDialog.show();
                break;
            case R.id.image_infobtn:
                if (taskDetail.createdById != null) {
                    // The dialog gets a flag saying whether the current user created the task,
                    // plus the raw status string. Nothing happens if the creator id is missing.
                    taskActionDialog = new TaskActionDialog(
                            this,
                            this,
                            YXUser.isCurrentUserId(this, taskDetail.createdById),
                            taskDetail.status);
                    taskActionDialog.show();
                }

                break;
            default:
                // Any other view id goes to the base class's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public final void showMoreMenu() {
        if (null == deleteDialog) {
            // onTaskDeleteItemClick receives the dialog's buttons and calls deleteActivity on
            // confirm.
            deleteDialog = new TaskReconfirmDialog(this, this, 0);
        } else {
            deleteDialog.setMode(0);
        }

        deleteDialog.show();
    }

    @Override
    protected final void onEditClicked() {
        // Opens the comment screen for this task with request code 1000; onActivityResult reloads
        // the detail and the comments when it returns RESULT_OK.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("flag", 6);
        intent.putExtra("objectId", reportId);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            //returned from CommentActivity, reload detail and comments
            initData();
            loadComments();
        } else if (requestCode == 1 && resultCode == 101) {
            if (newAttachmentView.getVisibility() == View.VISIBLE && newAttachmentView.getChildCount() > 0) {
                newAttachmentView.notifyDateChanged();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                initData();
                loadComments();
            }
        }
    }

    @Override
    public final void onStatusDialogClick(View v, View dialog) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_confirm_btn:

                statusDialog.dismiss();
                // Confirming switches status 2 to "0" and status 0 to "2", and changes the icon
                // before the request completes. A status that is neither just closes the dialog.
                // taskDetail.status itself is not changed here, so until the detail is bound again
                // it still holds the old value.
                if (Integer.parseInt(taskDetail.status) == 2) {
                    statusButton.setImageResource(R.drawable.icon_task_pause);
                    executeTask("0");
                } else if (Integer.parseInt(taskDetail.status) == 0) {
                    statusButton.setImageResource(R.drawable.icon_task_play);
                    executeTask("2");
                }
                break;

            case R.id.dialog_cancel_btn:

                statusDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskDeleteItemClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.dialog_confirm_btn:

                deleteDialog.dismiss();
                deleteActivity();

                break;
            case R.id.dialog_cancel_btn:

                deleteDialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.task_pause_tv:
            case R.id.task_start_tv:
                // Same switch as onStatusDialogClick: 2 goes to "0" with the pause icon, and 0
                // goes to "2" with the play icon.
                if (Integer.parseInt(taskDetail.status) == 2) {
                    statusButton.setImageResource(R.drawable.icon_task_pause);
                    executeTask("0");
                } else if (Integer.parseInt(taskDetail.status) == 0) {
                    statusButton.setImageResource(R.drawable.icon_task_play);
                    executeTask("2");
                }
                taskActionDialog.dismiss();
                break;
            case R.id.task_edit_tv:

                // The edit screen gets the id and the whole parsed task. Its RESULT_OK under
                // request 1001 triggers a reload.
                Intent intent = new Intent(this, TaskEditActivity.class);
                intent.putExtra("taskId", reportId);
                intent.putExtra("taskDetailInfo", taskDetail);
                startActivityForResult(intent, 1001);

                // falls through to dismiss the dialog
            case R.id.task_cancel_tv:
                taskActionDialog.dismiss();

                break;
            case R.id.task_delete_tv:

                taskActionDialog.dismiss();
                // Closes the action dialog and then opens the delete confirmation dialog.
                showMoreMenu();
                break;

            default:
                break;
        }
    }

    /**
     * call this method to change task status
     *
     * @param status the new status, "0" or "2"
     */
    private void executeTask(String status) {
        // The progress bar is shown here and is hidden again by bindDetail when data next arrives.
        // The request sends the task's own id from taskDetail, not reportId.
        progressBar.setVisibility(View.VISIBLE);
        final ExecuteTasksApi taskInfoApi = new ExecuteTasksApi(taskDetail.id, status);
        final ExecuteTaskResponseHandler taskInfoResponseHandler = new ExecuteTaskResponseHandler(this);
        PelvaraHttpResponseHandler responseHandler = new PelvaraHttpResponseHandler(this, taskInfoApi, taskInfoResponseHandler);
        PelvaraRestClient.execute(taskInfoApi);
    }

    public static void launch(Context context, String taskId) {
        // Writes the "taskId" extra that onCreate reads into reportId.
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }
}
