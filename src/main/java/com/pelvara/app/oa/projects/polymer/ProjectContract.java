/*
 * Defines the two sides of a project home screen. The Presenter fetches project detail, custom
 * data, paged news and approvals by project id and pushes each result into the View's setters.
 * Callers read project facts back through getters such as getUserPermission and getGroupChatId.
 */
package com.pelvara.app.oa.projects.polymer;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;

import java.util.List;

/**
 * Description 项目详情home
 */
public interface ProjectContract {

    interface View extends BaseView<Presenter> {
        /**
         * ProjectHomePresenter calls this after a detail load and again after a successful
         * toggleAttention.
         */
        void refreshMenu(long userPermission, boolean attention);

        void finishSelf();

        void initCustomData(List<GeneralModel> data);

        void initApprovalData(ApprovalListItem data);

        void setTitle(String title,String ownerTitle);

        void setMyTaskCountTxt(String doing, String done);

        void setMyContractTxt(boolean isVisible, String approveCount, String signCount, String finishCount);

        void setTaskCompleteDegress(int total, int finished);

        void setDate(long beginDate, long dueDate);

        /**
         * Called after every news page result, whether it succeeded or failed.
         */
        void dismisRefresh();

        void showProjectNewsData(List<ProjectPost> items);

        //隐藏任务，文件，审批，客户的控制权限
        void setViewByUserpermission(long userPermission);

        void isShowLogBtn(boolean hasPermission);

        void showToast(String msg);

        /**
         * The dates passed here come from the begin and end keys of the process-stat JSON, not
         * from the project's own dates.
         */
        void setLineChartData(long beginDate, long dueDate, List<ProjectStatisticModel> statisticLists);

        /**
         * ProjectHomePresenter passes true for isShow only when the group chat id is nonzero and
         * the user leads or takes part in the project.
         */
        void setBottomLayout(long userPermission, boolean isShow);

    }

    interface Presenter extends BasePresenter {
        void loadProjectDetail(long projectId);

        String getFolderId();

        Long[] getMemberIds();

        void toggleAttention(long projectId);

        long getUserPermission();

        String getTitle();

        long getGroupChatId();

        void loadCustomData(long projectId);

        void loadProjectNews(long projectId, int page);

        void loadApprovalData(long projectId);
    }
}
