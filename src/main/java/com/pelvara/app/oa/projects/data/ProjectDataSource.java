/*
 * Declares the operations on one project that a screen can ask for. All but getProject and clear
 * run asynchronously and report their outcome through a LoadDataCallback instead of a return
 * value. Most operations take the project id, while create, copy and update take a ready-made JSON
 * body string. getProject hands back whatever project the source currently holds, and clear drops
 * that held state.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;

import java.util.List;

/**
 * 项目数据源
 */

public interface ProjectDataSource {

    void unarchiveProject(long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 加载项目详情
     */
    void loadProjectDetail(@NonNull Context context, long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 切换关注状态
     */
    void toggleFocus(long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 清空数据
     */
    void clear();

    /**
     * 归档一个项目
     */
    void archiveProject(long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 加载项目模版
     */
    void loadProjectType(@NonNull String id, LoadDataCallback<ProjectTypeBean> loadDataCallback);

    /**
     * 加载项目关联的客户
     */
    void loadCustomers(long projectId, LoadDataCallback<List<GeneralModel>> loadDataCallback);

    /**
     * 复制一个项目
     */
    void copyProject(@NonNull String body, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 返回一个project
     */
    ProjectModel getProject();

    /**
     * 获取与该项目相关的审批
     */
    void loadApprovals(long projectId, LoadDataCallback<List<ApprovalListItem>> loadDataCallback);

    /**
     * 删除该项目
     */
    void deleteProject(long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 加载项目中的动态
     */
    void loadPosts(long projectId, int offSet, LoadDataCallback<List<ProjectPost>> loadDataCallback);

    /**
     * 更新该项目
     */
    void updateProject(@NonNull String body, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 创建项目
     */
    void createProject(@NonNull String body, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * 重新获取项目对象
     */
    void fetchProject(long projectId, LoadDataCallback<ProjectModel> loadDataCallback);

    /**
     * Generic result channel shared by every asynchronous operation here; T is the payload type,
     * such as a ProjectModel or a list of posts.
     */
    interface LoadDataCallback<T> {
        void succeed(T obj);

        /**
         * Called in place of succeed when a request fails, with a code and a human-readable
         * message as strings.
         */
        void fail(String errorCode, String errorMessage);
    }
}
