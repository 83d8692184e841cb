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

/**
 * Contract for the task detail page. It covers display, comments, likes, completion, acceptance
 * and related tasks.
 */
public interface TasksContract {

    /**
     * The view only receives values to show. Task state stays with the presenter and is read
     * through its getters.
     */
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
     * Task ids are strings throughout this presenter. Project and creator ids are longs.
     */
    interface Presenter extends BasePresenter {
        void loadTask(@NonNull String taskId);

        void loadComments(@NonNull String taskId);

        void loadAttachments(@NonNull String taskId);

        String getTaskId();

        /**
         * 判断该任务是否已完成
         */
        boolean isCompleted();

        Long[] getMemberIds();

        long getCreatorId();

        long getProjectId();

        String getTaskTitle();

        String getTaskContent();

        /**
         * 获取该任务的点赞
         */
        ArrayList<BasicDetailModel.Liker> getLikers();

        TaskDetail getTask();

        int getTaskType();

        /**
         * 完成任务
         */
        void completeTask(@NonNull String taskId);

        /**
         * entity is the serialized update body, passed as a string like the json of the project
         * presenters.
         */
        void updateTask(@NonNull String taskId, @NonNull String entity);

        /**
         * 接受任务
         */
        void acceptTask(@NonNull String taskId);

        int getSubTaskCount();

        void likeTask();

        void deleteTask(@NonNull String taskId);

        /**
         * url is the endpoint the selected related tasks are bound through.
         */
        void bindRelatedTasks(@NonNull String url, List<RelatedTaskModel> selectedContracts);

        void relate(@NonNull String relatedId, @NonNull String url);

        /**
         * The view forwards its activity results here with the same request and result codes.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
