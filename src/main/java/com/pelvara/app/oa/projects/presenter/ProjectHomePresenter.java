/*
 * Drives the project home screen. loadProjectDetail fetches the project through ProjectDataSource,
 * binds title, charts, counts, dates, permission controls and the chat footer to the View, then
 * chains loadCustomData; news and approvals load on separate calls. The getters read fields from
 * dataSource.getProject(), and only getMemberIds checks it for null. destroy clears the data
 * source and nulls the View. Each callback that touches the View checks isViewDetached first, and
 * toggleAttention's failure path does not touch it.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.polymer.ProjectContract;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ProjectHomePresenter implements ProjectContract.Presenter {

    private ProjectContract.View view;

    private ProjectDataSource dataSource;

    public ProjectHomePresenter(@NonNull ProjectContract.View view, @NonNull ProjectDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * Reads the model's fields directly, so it needs a non-null model. The line chart is skipped
     * for empty text or a null parse result, and the completion bar is skipped when taskStat is
     * null.
     */
    private void bindProjectDetail(ProjectModel projectModel) {
        //设置头部信息
        view.setTitle(projectModel.title, projectModel.ownerTitle);

        //设置项目进度图
        parseProcessStat(projectModel.taskProcessStat);

        //任务
        view.setMyTaskCountTxt(String.valueOf(projectModel.doingTasks), String.valueOf(projectModel.doneTasks));

        //合同
        view.setMyContractTxt(ProjectUtils.canViewContract(projectModel.userPermission),
                String.valueOf(projectModel.contractApproving),
                String.valueOf(projectModel.contractApproved),
                String.valueOf(projectModel.contractDone));

        //设置条形图
        TaskStat data = projectModel.taskStat;
        if (data != null) {
            view.setTaskCompleteDegress(data.done, data.todo);
        }

        //设置起止日期
        view.setDate(projectModel.beginDate, projectModel.dueDate);
        //设置一些需要权限控制的信息查看权限
        view.setViewByUserpermission(projectModel.userPermission);

        //设置是否收藏
        view.refreshMenu(projectModel.userPermission, projectModel.attention);

        //设置日志按钮
        long userId = StringUtils.toLong(Account.getInstance().getUserId());
        // userId comes from the account's id string through StringUtils.toLong. The log button
        // depends on isLeader, and the chat footer below uses isLeaderOrParticipator plus a
        // nonzero group chat id.
        view.isShowLogBtn(ProjectUtils.isLeader(projectModel, userId));

        //是否显示底部群聊
        view.setBottomLayout(projectModel.userPermission, projectModel.groupChatId != 0 && ProjectUtils.isLeaderOrParticipator(projectModel, userId));

    }

    /**
     * The stored string is a JSON object whose taskProcessStat key holds the series text
     * ProjectStatisticModel parses into the list. Its begin and end keys give the chart's range.
     * Empty text, or a null result from toJSONObject, ends the method without a View call.
     */
    private void parseProcessStat(String data) {
        if (TextUtils.isEmpty(data)) return;
        JSONObject jsonObject = JSONUtils.toJSONObject(data);
        if (jsonObject == null) return;
        ArrayList<ProjectStatisticModel> statisticModels = new ArrayList<>();
        ProjectStatisticModel.parsingProcessData(statisticModels, JSONUtils.getString(jsonObject, "taskProcessStat"));
        long beginDate = JSONUtils.getLong(jsonObject, "begin");
        long dueDate = JSONUtils.getLong(jsonObject, "end");
        view.setLineChartData(beginDate, dueDate, statisticModels);
    }

    @Override
    public void loadProjectDetail(final long projectId) {
        try {
            // The View must be a ProjectHomeActivity, since it is cast and passed to the data
            // source. A failed cast lands in the catch, which logs and dismisses loading. This
            // method never shows loading but dismisses it in every outcome.
            ProjectHomeActivity activity = (ProjectHomeActivity) view;
            dataSource.loadProjectDetail(activity, projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel projectModel) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    bindProjectDetail(projectModel);
                    // Custom data loads only after the detail succeeds.
                    loadCustomData(projectId);
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    view.showToast(error);
                    // These three codes close the screen after the toast; any other code leaves it
                    // open.
                    if ("60000".equals(code) || "60001".equals(code) || "60026".equals(code)) {
                        view.finishSelf();
                    }
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
            if (!isViewDetached()) {
                view.dismissLoading();
            }
        }
    }

    @Override
    public String getFolderId() {
        return dataSource.getProject().folderId;
    }

    /**
     * Uses the same order as the create screen: leaders, then participators, duplicates kept.
     * Leaders [5] and participators [7,8] give [5,7,8]; with no project, or both arrays null, the
     * result is empty.
     */
    @Override
    public Long[] getMemberIds() {
        ProjectModel projectModel = dataSource.getProject();
        List<Long> list = new ArrayList<>();
        if (projectModel != null) {
            if (projectModel.leaders != null) {
                list.addAll(Arrays.asList(projectModel.leaders));
            }
            if (projectModel.participators != null) {
                list.addAll(Arrays.asList(projectModel.participators));
            }
        }
        Long[] memberIds = new Long[list.size()];
        // toArray fills the presized array, so the result has exactly list.size() entries.
        memberIds = list.toArray(memberIds);
        return memberIds;
    }

    @Override
    public void toggleAttention(final long projectId) {
        try {
            // Uses the app-wide loading dialog, not the View's, so both callbacks hide it first,
            // even when the View is gone.
            App.showLoading(null);
            dataSource.toggleFocus(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    App.hideLoading();
                    if (isViewDetached()) return;
                    // The menu is redrawn from the model the data source returns, not from a
                    // locally flipped flag.
                    view.refreshMenu(data.userPermission, data.attention);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                }

                @Override
                public void fail(String code, String error) {
                    App.hideLoading();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    public long getUserPermission() {
        return dataSource.getProject().userPermission;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    @Override
    public void destroy() {
        // Clears the data source, then drops the View, so later callbacks return early.
        dataSource.clear();
        this.view = null;
    }

    @Override
    public String getTitle() {
        return dataSource.getProject().title;
    }

    @Override
    public long getGroupChatId() {
        return dataSource.getProject().groupChatId;
    }

    @Override
    public void loadCustomData(long projectId) {
        try {
            // The returned list, even null or empty, goes straight to initCustomData.
            dataSource.loadCustomers(projectId, new ProjectDataSource.LoadDataCallback<List<GeneralModel>>() {
                @Override
                public void succeed(List<GeneralModel> data) {
                    if (isViewDetached()) return;
                    view.initCustomData(data);
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());

        }
    }

    @Override
    public void loadProjectNews(long projectId, int page) {
        try {
            // dismisRefresh follows both outcomes, after the data or after the toast.
            dataSource.loadPosts(projectId, page, new ProjectDataSource.LoadDataCallback<List<ProjectPost>>() {
                @Override
                public void succeed(List<ProjectPost> data) {
                    if (isViewDetached()) return;
                    view.showProjectNewsData(data);
                    view.dismisRefresh();
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                    view.dismisRefresh();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());

        }
    }

    @Override
    public void loadApprovalData(long projectId) {
        try {
            dataSource.loadApprovals(projectId, new ProjectDataSource.LoadDataCallback<List<ApprovalListItem>>() {
                @Override
                public void succeed(List<ApprovalListItem> data) {
                    if (isViewDetached()) return;
                    // Only the first approval reaches the View; a null or empty list changes
                    // nothing.
                    if (data != null && data.size() > 0) {
                        view.initApprovalData(data.get(0));
                    }
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());

        }
    }
}
