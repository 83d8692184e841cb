/*
 * Drives a task-detail screen by holding a TasksContract.View and a TaskDataSource: it loads a
 * task through the data source and pushes each of its fields into the view in bindDetail. Editing
 * methods write a new value onto the cached task from dataSource.getTask(), then call reloadTask,
 * which loads the task, rebinds it and posts an OnTaskChangedEvent on EventBus. Deletion and
 * status changes post their own event kinds instead. destroy clears the data source and drops the
 * view, so callbacks that reach the view first check isViewDetached. Exceptions thrown while
 * starting a request are caught and logged under the tag field.
 */
package com.pelvara.app.oa.projects.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.RelatedTaskModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.TasksContract;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailPresenter implements TasksContract.Presenter {

    /**
     * Log tag used by every catch block below when a request fails to start.
     */
    private String tag = "TaskDetailPresenter";
    /**
     * Set to null by destroy; isViewDetached reads this field, so it must not be reset elsewhere
     * without restoring that check's meaning.
     */
    private TasksContract.View view;
    private TaskDataSource dataSource;

    public TaskDetailPresenter(@NonNull TasksContract.View view, @NonNull TaskDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * Does nothing once the view is detached or when no detail is given; otherwise it fills the
     * view field by field and then refreshes buttons, the menu and the available actions.
     */
    private void bindDetail(TaskDetail detail) {
        if (isViewDetached()) return;
        if (detail == null) return;

        // The list title comes from the parent task when a parent id is set, else from the project
        // when a project id is set, else it stays empty. For example, parent id 0 and project id 5
        // give the project's title. A non-zero id assumes the matching parent or project object is
        // present on the detail.
        long parentId = getParentId();
        String listTitle = "";
        if (parentId != 0) {
            listTitle = detail.parent.title;
        } else if (getProjectId() != 0) {
            listTitle = detail.project.title;
        }

        // 项目名称、任务板名称
        String taskBoardTitle = "";
        // A missing task board leaves the board title empty rather than failing.
        TaskBoardModel taskBoardModel = detail.taskBoard;
        if (taskBoardModel != null) {
            taskBoardTitle = taskBoardModel.title;
        }
        view.setTypeTitle(listTitle, taskBoardTitle);

        // 标题
        view.setTaskDetailTitle(detail.title);
        // 内容
        view.setTaskDetailContent(detail.content);
        view.setBtnStatus();
        view.refreshMenu();

        // 优先级
        view.setTaskPriority(detail.priority);
        // Old and new attachments are counted together, and a null collection counts as zero. For
        // example, 2 attachments and 1 new attachment show 3.
        int attachmentCount = detail.attachments == null ? 0 : detail.attachments.length;
        int newAttachmentCount = detail.newAttachments == null ? 0 : detail.newAttachments.size();
        view.setTaskFile(attachmentCount + newAttachmentCount); // 附件

        // 开始/结束/日期
        view.setStartDate(detail.startDate);
        view.setDueDate(detail.dueDate);

        // 关联客户
        int relatedTaskCount = 0;
        // The customer title is passed only when exactly one customer is related; otherwise the
        // view gets null plus the count. For example, three customers give (null, 3), and none
        // give (null, 0).
        String relatedCustomer = null;
        if (detail.relate != null && !detail.relate.isEmpty("customer")) {
            List<AssociateData> relateList = detail.relate.getData("customer");
            relatedTaskCount = relateList.size();
            if (relatedTaskCount == 1) {
                AssociateData relateModel = relateList.get(0);
                relatedCustomer = relateModel.title;
            }
        }
        view.setRelateCustom(relatedCustomer, relatedTaskCount);

        // 关联审批
        relatedCustomer = null;
        relatedTaskCount = 0;
        if (detail.relate != null && !detail.relate.isEmpty("approval")) {
            List<AssociateData> relateList = detail.relate.getData("approval");
            relatedTaskCount = relateList.size();
            if (relatedTaskCount == 1) {
                AssociateData relateModel = relateList.get(0);
                relatedCustomer = relateModel.title;
            }
        }
        view.setRelateApproval(relatedCustomer, relatedTaskCount);

        // 关联任务
        view.setRelatedTask(detail.taskRelations);

        // 任务提醒
        view.setTaskRemind(String.valueOf(detail.taskRemindCount));

        // 赞
        view.like(TaskUtils.isLikedBy(detail, Account.getInstance().getUserId()), StringUtils.toLong(detail.likeCount));

        // 子任务帐数/完成
        // 任务成员总数/完成任务成员数
        view.setSubTask(detail.children != null ? detail.children.size() : 0, detail.completedChildTask);
        // Reads principalIds.length directly, so this binding needs a non-null principal id array,
        // unlike collectTask, which tolerates null.
        view.setTaskPrincipal(detail.completedPrincipalIdsInfo, detail.uncompletedPrincipalIdsInfo,
                detail.principalIds.length);
        view.setTaskScope(TaskUtils.buildIdsString(detail).toString());
        view.setCreateUser(detail.getCreatedByName(), detail.createdAt); // 任务创建人
        view.setTaskAcceptor(detail.createdByIdInfo); // 任务验收人

        // 任务协作
        view.setTaskDetailAtScope(detail.content, detail.atScopeInfo, detail.atGroupInfo);

        // 任务回执
        view.setReceiptRequired(detail.receiptRequired, detail.readReceiptInfo, detail.unreadReceiptInfo);

        // 显示通过当前任务可执行的操作
        view.executeOtherTask();
    }

    @Override
    public void setTaskRelations(@NonNull String taskId, List<RelatedTaskModel> relations) {
        dataSource.getTask().taskRelations = relations;
        reloadTask(taskId);
    }

    @Override
    public boolean canModify() {
        return TaskUtils.isCompletedByCurrentUser(dataSource.getTask());
    }

    @Override
    public void deleteTask(String taskId) {
        try {
            App.showLoading(null);
            dataSource.loadTaskDetail(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    App.hideLoading();
                    App.showToast(errorMessage);
                }

                @Override
                public void onSuccess(TaskDetail data) {
                    App.hideLoading();
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskDeletedEvent(String.valueOf(dataSource.getLastId()),
                            dataSource.getId() + "");
                    event.taskDetail = data;
                    EventBus.getDefault().post(event);

                    if (isViewDetached()) return;
                    view.finishSelf();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateDueDate(@NonNull String id, String dueDate) {
        dataSource.getTask().dueDate = dueDate;
        reloadTask(id);
    }

    @Override
    public String getStatus() {
        return dataSource.getTask().status;
    }

    @Override
    public ArrayList<BasicDetailModel.Liker> getLikeList() {
        return dataSource.getTask().likeList;
    }

    @Override
    public void refreshDetail() {
        bindDetail(dataSource.getTask());
    }

    @Override
    public void updateTaskStatus(final String taskId) {
        try {
            App.showLoading(null);
            dataSource.loadTaskChildren(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    App.hideLoading();
                    App.showToast(errorMessage);

                    if (TextUtils.equals(errorCode, "40014") ||
                            TextUtils.equals(errorCode, "40015")) {
                        loadTaskDetail(taskId);
                    }
                }

                @Override
                public void onSuccess(TaskDetail data) {
                    App.hideLoading();
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskStatusEvent(String.valueOf(dataSource.getLastId()), dataSource.getId() + "", taskId);
                    event.taskDetail = data;
                    EventBus.getDefault().post(event);

                }
            });
        } catch (Exception e) {
            PelvaraLog.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getTaskCount() {
        return dataSource.getCount();
    }

    @Override
    public long getProjectId() {
        return dataSource.getLastId();
    }

    @Override
    public void loadTaskDetail(final String taskId) {
        try {
            if (isViewDetached()) return;

            view.showLoading();
            dataSource.loadTaskByKey(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (isViewDetached()) return;

                    view.dismissLoading();
                    App.showToast(errorMessage);
                    // Codes 40002 and 40017 only close the screen.
                    if (TextUtils.equals(errorCode, "40002")
                            || TextUtils.equals(errorCode, "40017")) {
                        view.finishSelf();
                    }

                    // This second code set is checked independently. Matching codes remove the
                    // stored activity detail for this id under type 103, set the screen's result
                    // and close it. A code in neither list just shows the toast.
                    if (TextUtils.equals(errorCode, "40012")
                            || TextUtils.equals(errorCode, "60005")
                            || TextUtils.equals(errorCode, "60000")
                            || TextUtils.equals(errorCode, "60026")
                            || TextUtils.equals(errorCode, "60001")) {

                        ActivitiesDetailManager.getInstance().deleteDetail(taskId, String.valueOf(103));
                        view.setResultData();
                        view.finishSelf();
                    }
                }

                @Override
                public void onSuccess(TaskDetail data) {
                    if (isViewDetached()) return;

                    view.dismissLoading();
                    bindDetail(data);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        dataSource.clear();
        view = null;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    @Override
    public int getPosition() {
        return dataSource.getPosition();
    }

    @Override
    public long getParentId() {
        return dataSource.getId();
    }

    public void reloadTask(@NonNull final String taskId) {
        // Unlike loadTaskDetail, this path shows no loading indicator. A failure shows the message
        // and falls back to a full loadTaskDetail. Success binds first and then posts a change
        // event carrying the fresh detail.
        try {
            dataSource.loadTaskDetailSync(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    App.showToast(errorMessage);
                    loadTaskDetail(taskId);
                }

                @Override
                public void onSuccess(TaskDetail data) {
                    bindDetail(data);
                    OnTaskChangedEvent event = OnTaskChangedEvent.taskChangedEvent(String.valueOf(dataSource.getLastId()),
                            dataSource.getId() + "", taskId);
                    event.taskDetail = data;
                    EventBus.getDefault().post(event);

                }
            });
        } catch (Exception e) {
            PelvaraLog.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public TaskDetail getTaskDetail() {
        return dataSource.getTask();
    }

    @Override
    public String getTaskId() {
        return dataSource.getKeyword();
    }

    @Override
    public Long[] getPrincipalIds() {
        return dataSource.getMemberIds();
    }

    @Override
    public String getCreatorId() {
        return dataSource.getTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 4098) {
            loadTaskDetail(dataSource.getTask().id);

        } else if (requestCode == 4100) {
            loadComments(dataSource.getTask().id);
            loadTaskDetail(dataSource.getTask().id);

        } else if (data != null) {
            if (requestCode == 4102) {
                // 任务标题
                String text = data.getStringExtra("request_text");
                boolean isEdit = data.getBooleanExtra("is_edit", false);
                // The title is applied only when the editor reports an edit. An empty title shows
                // a toast and leaves the cached task unchanged.
                if (isEdit) {
                    if (TextUtils.isEmpty(text)) {
                        App.showToast("任务标题不能为空");
                        return;
                    }
                    dataSource.getTask().title = text;
                    reloadTask(dataSource.getTask().id);
                }

            } else if (requestCode == 4103) {
                // 任务描述
                String text = data.getStringExtra("request_text");
                boolean isEdit = data.getBooleanExtra("is_edit", false);
                // Unlike the title, an empty description is accepted and saved.
                if (isEdit) {
                    dataSource.getTask().content = text;
                    reloadTask(dataSource.getTask().id);
                }

            } else if (requestCode == 4104) {
                // 优先级
                String priorityValue = data.getStringExtra("single_select_id_key");

                // The priority is applied without checking is_edit, so any OK result for 4104
                // triggers a reload.
                dataSource.getTask().priority = StringUtils.toInt(priorityValue);
                reloadTask(dataSource.getTask().id);
            }
        }
    }

    @Override
    public void likeTask(final String taskId) {
        // Sends a like or an unlike depending on whether the current user has already liked the
        // cached task, using type 103 for the target.
        LikeUtils.sendLike(App.context, TaskUtils.isLikedBy(dataSource.getTask(), Account.getInstance().getUserId()), taskId,
                Integer.toString(103), new LikeUtils.LikeActionCallBack() {
                    @Override
                    public void onLikeResult(String targetId, boolean isLike) {
                        if (isViewDetached()) return;
                        // The count is adjusted locally from the cached value before the server
                        // reload. Liking adds 1, and unliking subtracts 1 but never goes below 0.
                        // For example, "4" with a like shows 5, and "0" with an unlike stays 0.
                        long likeCount = StringUtils.toLong(dataSource.getTask().likeCount);
                        if (isLike) {
                            likeCount += 1;
                        } else if (likeCount > 0) {
                            likeCount -= 1;
                        } else {
                            likeCount = 0;
                        }
                        view.like(isLike, likeCount);
                        App.showToast(isLike ? R.string.like_success : R.string.unliked);
                        // After the toast, it broadcasts a comment/like event with -1 and then
                        // reloads the task so the cached count catches up.
                        EventBus.getDefault().post(new CommentAndLikeActionEvent(-1));

                        loadTaskDetail(taskId);
                    }
                });
    }

    @Override
    public void updateStartDate(@NonNull final String id, @NonNull String startDate) {
        dataSource.getTask().startDate = startDate;
        reloadTask(id);
    }

    @Override
    public void collectTask(String taskId) {
        // A missing task collects nothing. Principal ids are converted to strings for
        // CollectionUtil; a missing id array gives an empty array. If a conversion throws, the
        // loop stops and the remaining entries stay null.
        if (dataSource.getTask() == null) return;
        String[] principalIds = null;
        if (dataSource.getTask().principalIds != null) {
            int len = dataSource.getTask().principalIds.length;
            principalIds = new String[len];
            for (int i = 0; i < len; i++) {
                try {
                    principalIds[i] = String.valueOf(dataSource.getTask().principalIds[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            principalIds = new String[0];
        }
        // Passes null as the second argument, along with the creator id, title, converted
        // principal ids and due date of the cached task.
        CollectionUtil.collectTask(App.context, null, taskId, dataSource.getTask().createdById,
                dataSource.getTask().title, principalIds, dataSource.getTask().dueDate);
    }

    @Override
    public void loadComments(String taskId) {
        try {
            dataSource.loadComments(taskId, new TaskDataSource.LoadTasksCallback<List<Comment>>() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    App.showToast(errorMessage);
                }

                @Override
                public void onSuccess(List<Comment> data) {
                    if (isViewDetached()) return;
                    view.refreshComment(data);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error(tag, e.getMessage());
            e.printStackTrace();
        }
    }
}
