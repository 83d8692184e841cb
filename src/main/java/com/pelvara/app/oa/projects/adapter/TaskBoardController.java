/*
 * Drives a horizontally paged task-board screen: each page is one board and each row inside it is
 * one task card, bound through the DraggedViewPagerController callbacks bindPageView and
 * bindItemView. Every page gets a PageViewController that switches the page between four layouts:
 * an add-board placeholder, board-name entry, the normal board view and inline rename. Create,
 * rename and delete go to the REST client and report back through OnTaskboardEventListener or by
 * rebinding the page. The enclosing controller holds the permission bits, roleRange, the listener
 * and the last tapped card, which refreshTask and removeCurrentView later act on.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.crm.DropDownPopWindow;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPagerController;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBoardController extends DraggedViewPagerController<TaskBoardModel, TaskDetail> {
    /**
     * Used for inflating, toasts, REST calls and, when it is a BaseActivity, for showing and
     * dismissing the progress dialog around each request.
     */
    Context context;
    /**
     * Receives board actions and reload requests; every use is null-checked, so with no listener
     * those taps do nothing beyond their own server call.
     */
    OnTaskboardEventListener listener;
    /**
     * The user's permission bits in the project; the board menus and the create row check them.
     */
    private long userPermission;
    /**
     * The project's role range; only 0 (the root level) allows the batch board actions.
     */
    private View lastClickedView;
    /**
     * Starts at 0 because the constructor never sets it, so until setRoleRange is called the
     * root-level checks run with range 0.
     */
    private int roleRange;
    /**
     * Created with the no-arg constructor, so it posts to the looper of the thread that built this
     * controller; every page controller shares it.
     */
    Handler handler = new Handler();
    /**
     * Holds the latest delayed rebind posted by the keyboard-hide handler so a rename tap can
     * cancel it; all pages share this one slot, so a newer post replaces the reference to an older
     * one.
     */
    Runnable pendingRefresh;

    public TaskBoardController(Context context, List<TaskBoardModel> pageItems, int pageLayoutId, int itemLayoutId, long userPermission) {
        super(pageItems, pageLayoutId, itemLayoutId);
        this.context = context;
        this.userPermission = userPermission;
    }

    /**
     * Static so other screens can draw a task card the same way; it resets every child view on
     * each call, because recycled card views keep whatever the previous task set.
     */
    public static void bindTaskView(View itemView, final TaskDetail detail, View.OnClickListener itemClickListener) {
        TextView priorityView = itemView.findViewById(R.id.img_task_priority);
        // Priority 0 hides the badge, 1 uses the bg_task_priority_mid background, and any other
        // value, including negatives, falls to the bg_task_priority_high branch.
        if (detail.priority == 0) {
            priorityView.setVisibility(View.GONE);
        } else if (detail.priority == 1) {
            priorityView.setVisibility(View.VISIBLE);
            priorityView.setText("紧急");
            priorityView.setBackgroundResource(R.drawable.bg_task_priority_mid);
        } else {
            priorityView.setVisibility(View.VISIBLE);
            priorityView.setText("非常紧急");
            priorityView.setBackgroundResource(R.drawable.bg_task_priority_high);
        }

        TextView titleView = itemView.findViewById(R.id.task_title);
        titleView.setText(detail.title);
        // Any status other than "0", null included since TextUtils.equals(null, "0") is false,
        // draws the title grey and struck through; setFlags replaces all paint flags, so the else
        // branch must set ANTI_ALIAS_FLAG alone to clear the strike.
        if (!TextUtils.equals(detail.status, "0")) {
            titleView.setTextColor(itemView.getResources().getColor(R.color.color_999999));
            titleView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            titleView.setTextColor(itemView.getResources().getColor(R.color.color_333333));
            titleView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }


        LinearLayout avatarLayout = itemView.findViewById(R.id.layout_avatar);
        // Cleared first because the card may have been bound before and addView would otherwise
        // stack avatars from the older task.
        avatarLayout.removeAllViews();

        int count = detail.principalIdsInfo == null ? 0 : detail.principalIdsInfo.size();
        if (count == 0) {
            avatarLayout.setVisibility(View.GONE);
        } else {
            avatarLayout.setVisibility(View.VISIBLE);
        }
        // At most four avatars are added: the loop breaks after i == 3, so six principals give
        // avatars for i = 0..3, and two principals give two. Each is 22dp square with a 3dp left
        // gap from the second on.
        for (int i = 0; i < count; i++) {
            View avatarView = createAvatarView(itemView.getContext(), detail.principalIdsInfo.get(i), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp2px(22f), Utils.dp2px(22f));
            if (i > 0) {
                params.leftMargin = Utils.dp2px(3f);
            }
            avatarLayout.addView(avatarView, params);
            if (i == 3) {
                break;
            }
        }

        TextView fileCountView = itemView.findViewById(R.id.file_count);
        if (detail.fileAmount > 0) {
            fileCountView.setText(String.valueOf(detail.fileAmount));
            fileCountView.setVisibility(View.VISIBLE);
        } else {
            fileCountView.setVisibility(View.GONE);
        }


        TextView childCountView = itemView.findViewById(R.id.child_count);
        if (detail.childTask > 0) {
            // Shown as completed over total, for example 2 of 5 child tasks gives "2/5"; hidden
            // when the total is 0 or below.
            childCountView.setText(detail.completedChildTask + "/" + detail.childTask);
            childCountView.setVisibility(View.VISIBLE);
        } else {
            childCountView.setVisibility(View.GONE);
        }


        TextView dueDateView = itemView.findViewById(R.id.tv_task_due_time);
        // dueDate must be epoch milliseconds in decimal text, because Long.valueOf below parses
        // it; an empty or null value hides the label.
        final String dueDate = !TextUtils.isEmpty(detail.dueDate) ? detail.dueDate : "";
        if (TextUtils.isEmpty(dueDate)) {
            dueDateView.setVisibility(View.GONE);
        } else {
            dueDateView.setVisibility(View.VISIBLE);
            // 设置截止日期文本
            if (TextUtils.equals(detail.status, "0")) {
                dueDateView.setText(DateUtils.formatDate(Long.valueOf(dueDate)) + "截止");
                // Only open tasks (status "0") are checked against the clock; a due time earlier
                // than now switches to the fixed color, and closed tasks always get the grey
                // color.
                if (System.currentTimeMillis() > Long.valueOf(dueDate)) {
                    dueDateView.setTextColor(Color.parseColor("#FA4F4F"));
                } else {
                    dueDateView.setTextColor(itemView.getResources().getColor(R.color.color_666666));
                }
            } else {
                dueDateView.setTextColor(itemView.getResources().getColor(R.color.color_999999));
                dueDateView.setText(DateUtils.formatDate(Long.valueOf(dueDate)) + "截止");
            }
        }
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Builds a circular, fit-centered drawee in code; position is the index in the principal list,
     * so positions 0..2 show the user's small avatar over the man100 placeholder.
     */
    private static View createAvatarView(Context context, UserMeta user, int position) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);
        SimpleDraweeView draweeView;
        if (position < 3) {
            builder.setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
            draweeView = new SimpleDraweeView(context, builder.build());
            draweeView.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            draweeView = new SimpleDraweeView(context, builder.build());
            Uri uri = Uri.parse("res:///2131232271");
            draweeView.setImageURI(uri);
        }
        return draweeView;
    }

    @Override
    public void bindItemView(final View itemView, int pagePosition, int itemPosition) {
        // Existing params are copied into LinearLayout.LayoutParams so width and height survive
        // while margins are applied; without params the card becomes full width and wraps its
        // content.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        LinearLayout.LayoutParams lp = null;
        if (params == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new LinearLayout.LayoutParams(params);
        }
        // Gives each card 1dp below and 6dp at each side inside the board column.
        lp.bottomMargin = Utils.dp2px(1f);
        lp.leftMargin = Utils.dp2px(6f);
        lp.rightMargin = Utils.dp2px(6f);
        itemView.setLayoutParams(lp);
        final TaskDetail detail = getItemData(pagePosition, itemPosition);
        bindTaskView(itemView, detail, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Records the tapped card before opening details, so a later refreshTask or
                // removeCurrentView knows which view to rebind or drop.
                lastClickedView = itemView;
                ProjectInvokeHelper.openTaskDetail(context, detail.id);
            }
        });
    }

    @Override
    public void bindPageView(View pageView, int pagePosition) {
        TaskBoardModel item = getPageData(pagePosition);
        // The page's previous PageViewController is kept as a tag under the dvp_scroll_view id; it
        // is unregistered here because each new controller registers itself with EventBus, and a
        // stale one would keep handling keyboard-hide events for the same views.
        Object previous = pageView.getTag(R.id.dvp_scroll_view);
        if (previous instanceof PageViewController) {
            EventBus.getDefault().unregister(previous);
        }
        final PageViewController controller = new PageViewController(pageView);
        pageView.setTag(R.id.dvp_scroll_view, controller);
        // A page model with id -1 is the trailing add-board page rather than a real board; its
        // projectId is what the create request later sends.
        if (item.id == -1) {
            controller.showAddBoardPlaceholder(item.projectId);
        } else {
            controller.bindBoard(item);
        }
    }

    /**
     * Rebinds the last tapped card in place with fresh data instead of rebuilding the page; it
     * returns quietly if no card was tapped or detail is null, and lastClickedView keeps pointing
     * at the same view.
     */
    public void refreshTask(final TaskDetail detail) {
        if (lastClickedView == null || detail == null) {
            return;
        }
        bindTaskView(lastClickedView, detail, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectInvokeHelper.openTaskDetail(context, detail.id);
            }
        });
    }

    /**
     * Detaches the last tapped card only when its parent is a LinearLayout; lastClickedView is not
     * cleared, so a repeated call finds no parent and does nothing.
     */
    public void removeCurrentView() {
        if (lastClickedView == null) {
            return;
        }
        ViewParent parent = lastClickedView.getParent();
        if (parent instanceof LinearLayout) {
            ((LinearLayout) parent).removeView(lastClickedView);
        }
    }

    /**
     * Owns one page view and its widgets; the constructor registers it with EventBus, and it
     * leaves EventBus either when bindPageView replaces it or on a project-detail-destroy event.
     */
    class PageViewController {
        View itemView;
        TextView titleView;
        ImageView menuView;
        LinearLayout createTaskLayout;
        LinearLayout commentLayout;
        ScrollView scrollView;

        TextView createBoardText;
        /**
         * rename
         */
        Button renameButton;
        EditText titleEdit;

        /**
         * add board
         */
        EditText boardNameEdit;
        Button cancelButton;
        Button createButton;

        public PageViewController(View itemView) {
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            menuView = itemView.findViewById(R.id.img_menu);
            createTaskLayout = itemView.findViewById(R.id.ll_create_task);
            commentLayout = itemView.findViewById(R.id.comment_layout_line);
            scrollView = itemView.findViewById(R.id.dvp_scroll_view);
            createBoardText = itemView.findViewById(R.id.tv_create_taskboard);
            /**
             * modify board name
             */
            renameButton = itemView.findViewById(R.id.btn_rename);
            titleEdit = itemView.findViewById(R.id.et_title);
            /**
             * create board
             */
            boardNameEdit = itemView.findViewById(R.id.et_create_board);
            cancelButton = itemView.findViewById(R.id.btn_cancle);
            createButton = itemView.findViewById(R.id.btn_create);
            EventBus.getDefault().register(this);
        }

        /**
         * Collapses the page to a single add-board entry; tapping it opens name entry with no
         * board model, so cancelling there comes back to this placeholder.
         */
        public void showAddBoardPlaceholder(final long projectId) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            createBoardText.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showCreateBoardMode(projectId, null);
                }
            });
            renameButton.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            boardNameEdit.setVisibility(View.GONE);
            // Clears any name typed during an earlier create attempt, so reopening name entry
            // starts empty.
            boardNameEdit.setText(null);
            cancelButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        /**
         * Callers in this file pass the placeholder's project id as boardId and null as
         * taskBoardModel; the id is sent as "id" in the create body and also stored as the edit's
         * tag.
         */
        private void showCreateBoardMode(final long boardId, final TaskBoardModel taskBoardModel) {
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
            createTaskLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            createBoardText.setVisibility(View.GONE);
            boardNameEdit.setVisibility(View.VISIBLE);
            boardNameEdit.setTag(boardId);
            cancelButton.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Cancel returns to whichever state opened name entry: the placeholder when no
                    // board model was given, otherwise that board's normal view.
                    if (taskBoardModel == null) {
                        showAddBoardPlaceholder(boardId);
                    } else {
                        bindBoard(taskBoardModel);
                    }
                }
            });
            createButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Whitespace-only names are rejected before any dialog or request, so the page
                    // stays in name entry.
                    if (TextUtils.isEmpty(boardNameEdit.getText().toString().trim())) {
                        Toast.makeText(context, "请输入任务板名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showDialog();
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", boardId);
                        object.put("title", boardNameEdit.getText().toString().trim());
                        // With a board model, its sequence is sent as destinationPositionLast;
                        // without one the field is left out.
                        if (taskBoardModel != null) {
                            object.put("destinationPositionLast", taskBoardModel.sequence);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PelvaraRestClient.postWithCallbacks(context, "project/projects/board/create", null, object.toString(),
                            new PelvaraRestClient.SuccessCallBack() {
                                @Override
                                public void dispatchResult(String s, Object o) {
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity) context).dismissDialog();
                                    }
                                    // The page is not rebuilt locally after a create; the listener
                                    // is expected to reload boards, which produces the new page.
                                    if (listener != null) {
                                        listener.onRefresh();
                                    }
                                }
                            }, new PelvaraRestClient.FailCallBack() {
                                @Override
                                public void onFail(Context context, int i, String s, String s1) {
                                    // The callback's own Context parameter hides the outer field,
                                    // so the controller's context is reached through
                                    // TaskBoardController.this; the toast shows the fourth
                                    // callback argument as the message.
                                    if (TaskBoardController.this.context instanceof BaseActivity) {
                                        ((BaseActivity) TaskBoardController.this.context).dismissDialog();
                                    }
                                    Toast.makeText(TaskBoardController.this.context, s1, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        public void bindBoard(final TaskBoardModel model) {
            RelativeLayout.LayoutParams createTaskLayoutParms = (RelativeLayout.LayoutParams) createTaskLayout.getLayoutParams();
            // With no tasks the page wraps its content and the create-task row sits just below the
            // title; with tasks the page fills the height, the scroll list sits below the title
            // and the create row is pinned to the bottom. addRule(rule, 0) removes a rule, so each
            // branch clears the rule the other one set.
            if (model.getData().isEmpty()) {
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                createTaskLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                createTaskLayoutParms.addRule(RelativeLayout.BELOW, titleView.getId());
                scrollView.setVisibility(View.GONE);
            } else {
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params2.addRule(RelativeLayout.BELOW, titleView.getId());

                createTaskLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                createTaskLayoutParms.addRule(RelativeLayout.BELOW, 0);
                createTaskLayoutParms.topMargin = 0;
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(model.title);
            // modify boardname/ add creator/add principle/modify due date/move/copy/delete board
            if (ProjectUtils.canDeleteTaskboard(userPermission) || ProjectUtils.canEditTaskboard(userPermission)) {
                menuView.setVisibility(View.VISIBLE);
                menuView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        final DropDownPopWindow window = new DropDownPopWindow(context);
                        View menuView = LayoutInflater.from(context).inflate(R.layout.project_taskboard_menu, null);
                        window.setContentView(menuView);
                        // Move uses the project-info permission, while the other batch entries use
                        // the root task-board permission with roleRange.
                        bindMenuItem(menuView, R.id.rename, ProjectUtils.canEditTaskboard(userPermission), model, window);
                        bindMenuItem(menuView, R.id.batch_add_creator, ProjectUtils.canEditRootTaskboard(userPermission, roleRange), model, window);
                        bindMenuItem(menuView, R.id.batch_add_principle, ProjectUtils.canEditRootTaskboard(userPermission, roleRange), model, window);
                        bindMenuItem(menuView, R.id.batch_modify_duedate, ProjectUtils.canEditRootTaskboard(userPermission, roleRange), model, window);
                        bindMenuItem(menuView, R.id.batch_move, ProjectUtils.canEditRootProjectInfo(userPermission, roleRange), model, window);
                        bindMenuItem(menuView, R.id.batch_copy, ProjectUtils.canEditRootTaskboard(userPermission, roleRange), model, window);
                        bindMenuItem(menuView, R.id.delete, ProjectUtils.canDeleteTaskboard(userPermission), model, window);
                        // The drop-down y offset is nav_height minus the icon's bottom minus 15
                        // pixels; for example a nav_height of 150 px and an icon bottom of 120 px
                        // give an offset of 15.
                        int height = context.getResources().getDimensionPixelSize(R.dimen.nav_height) - v.getBottom() - 15;
                        window.showAsDropDown(v, 0, height);
                    }
                });
            } else {
                menuView.setVisibility(View.GONE);
            }
            // 设置添加任务按钮
            if (ProjectUtils.canCreateTask(userPermission)) {
                createTaskLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                createTaskLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddTask(model);
                        }
                    }
                });
            } else {
                createTaskLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
            }

            scrollView.setVisibility(model.getData().isEmpty() ? View.GONE : View.VISIBLE);
            // Hides every create and rename widget, so calling bindBoard from any mode, including
            // after a rename or a cancel, returns the page to its normal view.
            createBoardText.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            boardNameEdit.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        /**
         * Swaps the title for an editable field and puts the scroll list under it; the model is
         * stored as the field's tag because the keyboard-hide handler reads it from there to
         * rebind.
         */
        final void showRenameMode(final TaskBoardModel model) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleEdit.getId());
            titleView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
            renameButton.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.setText(model.title);
            titleEdit.setTag(model);
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
            // The soft keyboard is requested 200 ms after focus is requested rather than at once.
            titleEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
            // When the list is hidden or not yet measured, the create row would sit under the now
            // hidden title, so it is moved below the edit field.
            if (!scrollView.isShown() || scrollView.getMeasuredHeight() == 0) {
                RelativeLayout.LayoutParams createTaskLayoutParms = (RelativeLayout.LayoutParams) createTaskLayout.getLayoutParams();
                createTaskLayoutParms.addRule(RelativeLayout.BELOW, titleEdit.getId());
            }
            renameButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Cancels a pending rebind posted when the keyboard hid, so the page is not
                    // reset to the normal view while the name is checked or the request is in
                    // flight.
                    if (pendingRefresh != null) {
                        handler.removeCallbacks(pendingRefresh);
                        pendingRefresh = null;
                    }
                    if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        Toast.makeText(context, "请输入任务板名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showDialog();
                    }
                    JSONObject object = new JSONObject();
                    try {
                        // In the rename and delete bodies "id" carries the model's projectId and
                        // "taskBoardId" carries the board's own id.
                        object.put("id", model.projectId);
                        object.put("taskBoardId", model.id);
                        object.put("title", titleEdit.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PelvaraRestClient.putWithCallbacks(context, "project/projects/board/rename", null, object.toString(),
                            new PelvaraRestClient.SuccessCallBack() {
                                @Override
                                public void dispatchResult(String s, Object o) {
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity) context).dismissDialog();
                                    }
                                    // On success the model's title is updated in memory and the
                                    // page rebound, leaving rename mode without a reload through
                                    // the listener.
                                    model.title = titleEdit.getText().toString();
                                    bindBoard(model);
                                }
                            }, new PelvaraRestClient.FailCallBack() {
                                @Override
                                public void onFail(Context context, int i, String s, String s1) {
                                    if (TaskBoardController.this.context instanceof BaseActivity) {
                                        ((BaseActivity) TaskBoardController.this.context).dismissDialog();
                                    }
                                    Toast.makeText(TaskBoardController.this.context, s1, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        /**
         * Entries the user may not use are hidden; enabled ones dispatch on the tapped view's id
         * and then close the pop-up, for delete right after showing the confirmation dialog.
         */
        private void bindMenuItem(View view, final int resId, boolean visible, final TaskBoardModel model, final DropDownPopWindow window) {
            TextView menuItem = view.findViewById(resId);
            if (visible) {
                menuItem.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (v.getId() == R.id.rename) {
                            showRenameMode(model);
                        } else if (v.getId() == R.id.batch_add_creator) {
                            if (listener != null) {
                                listener.onAddCreator(model);
                            }
                        } else if (v.getId() == R.id.batch_add_principle) {
                            if (listener != null) {
                                listener.onAddPrinciple(model);
                            }
                        } else if (v.getId() == R.id.batch_modify_duedate) {
                            if (listener != null) {
                                listener.onModifyDueDate(model);
                            }
                        } else if (v.getId() == R.id.batch_move) {
                            if (listener != null) {
                                listener.onMove(model);
                            }
                        } else if (v.getId() == R.id.batch_copy) {
                            if (listener != null) {
                                listener.onCopy(model);
                            }
                        } else if (v.getId() == R.id.delete) {
                            // Delete asks for confirmation first; only the positive button calls
                            // deleteBoard, and dismissing or cancelling the dialog leaves the
                            // board untouched.
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                            builder.content("确认删除该列表及任务吗?");
                            builder.positiveText(context.getString(R.string.delete));
                            builder.negativeText(context.getString(R.string.cancel));
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    deleteBoard(model);
                                }
                            });
                            builder.build().show();
                        }
                        window.dismiss();
                    }
                });
            } else {
                menuItem.setVisibility(View.GONE);
            }
        }

        /**
         * Sends the delete as a PUT with the same id pair as rename; on success the listener
         * reloads boards rather than the page removing itself.
         */
        final void deleteBoard(final TaskBoardModel model) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDialog();
            }
            JSONObject object = new JSONObject();
            try {
                object.put("id", model.projectId);
                object.put("taskBoardId", model.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.putWithCallbacks(context, "project/projects/board/delete", null, object.toString(),
                    new PelvaraRestClient.SuccessCallBack() {
                        @Override
                        public void dispatchResult(String s, Object o) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissDialog();
                            }
                            if (listener != null) {
                                listener.onRefresh();
                            }
                        }
                    }, new PelvaraRestClient.FailCallBack() {
                        @Override
                        public void onFail(Context context, int i, String s, String s1) {
                            if (TaskBoardController.this.context instanceof BaseActivity) {
                                ((BaseActivity) TaskBoardController.this.context).dismissDialog();
                            }
                            Toast.makeText(TaskBoardController.this.context, s1, Toast.LENGTH_SHORT).show();
                        }
                    });
        }


        /**
         * Only the project-detail-destroy type is handled; every other change type is ignored by
         * this controller.
         */
        public void onEvent(OnProjectChangedEvent event) {
            if (event == null) {
                return;
            }
            switch (event.type) {
                case OnProjectChangedEvent.PROJECT_DETAIL_DESTORY:
                    EventBus.getDefault().unregister(this);
                    break;
            }
        }

        public void onEvent(OnInputMethodManagerHideEvent event) {
            // Acts only when the keyboard hid while this page's title field had focus; after 500
            // ms the page is rebound from the model in the field's tag, which leaves rename mode
            // unless a rename tap cancels it first.
            if (event.preFocusedView == titleEdit) {
                pendingRefresh = new Runnable() {
                    @Override
                    public void run() {
                        bindBoard((TaskBoardModel) titleEdit.getTag());
                    }
                };
                handler.postDelayed(pendingRefresh, 500);

            }
        }
    }


    /**
     * May be called after pages are bound, since every listener use reads the field at click or
     * callback time.
     */
    public void setEventListener(OnTaskboardEventListener listener) {
        this.listener = listener;
    }

    /**
     * Read each time a board menu opens, so a new range applies to the next menu shown.
     */
    public void setRoleRange(int roleRange) {
        this.roleRange = roleRange;
    }

    /**
     * Permission checks read these bits when a board is bound and when its menu opens, so a
     * change affects only later bindings and clicks.
     */
    public void setUserPermission(long userPermission) {
        this.userPermission = userPermission;
    }

    /**
     * Every board callback receives the board model it came from; onRefresh is called after a
     * board is created or deleted successfully.
     */
    public interface OnTaskboardEventListener {
        void onAddCreator(TaskBoardModel boardModel);

        void onAddPrinciple(TaskBoardModel boardModel);

        void onModifyDueDate(TaskBoardModel boardModel);

        void onMove(TaskBoardModel boardModel);

        void onCopy(TaskBoardModel boardModel);

        void onAddTask(TaskBoardModel boardModel);

        void onRefresh();
    }
}
