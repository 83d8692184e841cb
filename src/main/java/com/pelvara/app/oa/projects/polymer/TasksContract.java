/*
 * Defines a task detail screen. The Presenter loads a task and its comments by string id, changes
 * status, dates, relations, likes and favourites, or deletes the task. The View has one setter per
 * detail section, from dates and people to sub-task counts, related items and comments. Getters
 * expose the loaded task, its ids, position and like list, and onActivityResult lets the screen
 * pass on results of pages it started.
 */
package com.pelvara.app.oa.projects.polymer;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.RelatedTaskModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface TasksContract {

    interface View extends BaseView<Presenter> {
        /**
         * 刷新菜单
         */
        void refreshMenu();

        void finishSelf();

        void setStartDate(String createdAt);

        void setDueDate(String dueDate);

        void setCreateUser(String ownerTitle, String ownerLogo);

        void setTaskDetailTitle(String title);

        void setTaskPrincipal(List<UserMeta> users, List<UserMeta> leaders, int maxCount);

        void setTaskAcceptor(UserMeta principal);

        void setTaskFile(int count);

        void setTaskRemind(String remindDes);

        void setTaskScope(String scopeDes);

        void setTaskPriority(int priority);

        void setTaskDetailContent(String content);

        void setTaskDetailAtScope(String title, ArrayList<UserMeta> userList, ArrayList<UserMeta> leaderList);

        void setSubTask(int total, int completed);

        void setRelatedTask(List<RelatedTaskModel> list);

        void setRelateCustom(String title, int count);

        void setRelateApproval(String title, int count);

        void executeOtherTask();

        void like(boolean isLiked, long UserId);

        void setTypeTitle(String typeTitle, String timeTitle);

        void setBtnStatus();

        void refreshComment(List<Comment> list);

        void setReceiptRequired(String executorTitle, ArrayList<UserMeta> executorList, ArrayList<UserMeta> auditList);

        void setResultData();
    }

    /**
     * Task ids are strings throughout this presenter. Project and parent task ids are longs.
     */
    interface Presenter extends BasePresenter {
        void loadTaskDetail(@NonNull String taskId);

        void loadComments(@NonNull String taskId);

        /**
         * Reloads the task and posts the change, after one of its fields was changed in place.
         */
        void reloadTask(@NonNull String taskId);

        void refreshDetail();

        String getTaskId();

        /**
         * 判断当前用户是否已完成该任务
         */
        boolean canModify();

        String getStatus();

        Long[] getPrincipalIds();

        String getCreatorId();

        long getProjectId();

        long getParentId();

        int getPosition();

        int getTaskCount();

        /**
         * 获取该任务的点赞
         */
        ArrayList<BasicDetailModel.Liker> getLikeList();

        /**
         * Returns the whole TaskDetail, the same type SubTasksContract uses for its list items.
         */
        TaskDetail getTaskDetail();

        /**
         * 完成任务或重新打开任务
         */
        void updateTaskStatus(@NonNull String taskId);

        /**
         * Both the task id and the start date string are marked non-null.
         */
        void updateStartDate(@NonNull String taskId, @NonNull String startDate);

        /**
         * Unlike updateStartDate, the due date string is not marked non-null, only the task id.
         */
        void updateDueDate(@NonNull String taskId, String dueDate);

        void setTaskRelations(@NonNull String taskId, List<RelatedTaskModel> relations);

        void likeTask(@NonNull String taskId);

        void collectTask(@NonNull String taskId);

        void deleteTask(@NonNull String taskId);

        /**
         * Takes the same three values as Android's Activity.onActivityResult, so the screen can
         * forward them unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
