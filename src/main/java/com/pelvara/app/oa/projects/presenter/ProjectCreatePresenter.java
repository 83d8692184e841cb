/*
 * Drives the create and edit project screen. Each load, copy, create or update shows loading and
 * calls ProjectDataSource. In the callback it hides loading, then fills the View, shows an error
 * toast, or posts project change events on the EventBus. destroy clears the data source and nulls
 * the View, and every callback checks isViewDetached first so results arriving after that are
 * dropped. getBeginDate and getDueDate read the data source's current project, not state kept
 * here.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.CopyProjectActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.polymer.ProjectCreateContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectCreatePresenter implements ProjectCreateContract.Presenter {

    private ProjectCreateContract.View view;

    private ProjectDataSource dataSource;

    public ProjectCreatePresenter(@NonNull ProjectCreateContract.View view, @NonNull ProjectDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * Adds leaders first, then participators, and skips either array when it is null. Duplicates
     * are not removed, so leaders [1,2] and participators [2,3] give [1,2,2,3].
     */
    private List<Long> collectMembers(ProjectModel projectModel) {
        List<Long> memberList = new ArrayList<>();
        Long leaders[] = projectModel.leaders;
        if (leaders != null) {
            memberList.addAll(Arrays.asList(leaders));
        }
        Long participators[] = projectModel.participators;
        if (participators != null) {
            memberList.addAll(Arrays.asList(participators));
        }
        return memberList;
    }

    /**
     * A null model does nothing, so a success with an empty body only hides loading. Otherwise
     * resetModeToNormal runs first, before the setters push each field.
     */
    private void fillProjectView(ProjectModel projectModel) {
        if (projectModel == null) return;
        view.resetModeToNormal(projectModel.userPermission);
        view.setTitleName(projectModel.title, projectModel.description, projectModel.number);
        // 起止日期采用判断操作
        view.setDateSwitch(projectModel.beginDate, projectModel.dueDate);
        //项目封面操作
        view.setProjectBgImg(projectModel.bgSmallUrl, projectModel.bgType);
        //关联权限
        view.updateVisibleView(projectModel.visible);
        //负责人操作
        view.updateOwnerView(projectModel.ownerId, projectModel.ownerTitle);
        //类型操作
        view.setProjectTypeName(projectModel.typeName);
        //创建、更新时间操作
        view.setCreatedAndUpdatedAt(projectModel.createdAt, projectModel.updatedAt);
        //设置项目成员
        view.setProjectMember(collectMembers(projectModel));

        view.setProjectFieldValue(projectModel.getProjectFieldValue());

        view.setAssociateView(projectModel.relate);

        view.setChatGroup(projectModel.groupChatId);

        view.setForwardData(projectModel.projectLinkConfigView);
    }

    @Override
    public long getBeginDate() {
        // Returns 0L when getProject() is null; otherwise reads beginDate from a second
        // getProject() call.
        if (dataSource.getProject() == null) return 0L;
        return dataSource.getProject().beginDate;
    }

    @Override
    public void loadProject(long projectId) {
        try {
            // Loading is shown before the request so either callback can dismiss it. An exception
            // while starting the request is logged and printed, and dismissLoading is not called.
            view.showLoading();
            dataSource.fetchProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    // Checked before any View call because destroy may have nulled the view while
                    // the request ran.
                    if (isViewDetached()) return;

                    view.dismissLoading();
                    fillProjectView(data);

                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void copyProject(final long oldId, @NonNull String name) {
        try {
            view.showLoading();
            // Only the new name goes to the data source; oldId is kept for the result page opened
            // on success.
            dataSource.copyProject(name, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    if (isViewDetached()) return;
                    // 复制成功 跳转到复制结果页
                    view.dismissLoading();
                    // The View must be a ProjectActivity here or the cast throws. The old and new
                    // ids are passed as strings, the last argument is fixed at 1, and the
                    // list-changed event and finishSelf follow.
                    CopyProjectActivity.startAction((ProjectActivity) view, String.valueOf(oldId),
                            String.valueOf(data.id), data.title, 1);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    view.finishSelf();
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void updateProject(final long projectId, @NonNull String entity) {
        try {
            view.showLoading();
            // Only the JSON goes to the data source; projectId is used after success to reload the
            // project and to tag the projectChanged event.
            dataSource.updateProject(entity, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    // The reload shows loading again and refills the View from a fresh fetch; both
                    // change events are posted right after the reload starts.
                    loadProject(projectId);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    EventBus.getDefault().post(OnProjectChangedEvent.projectChanged(projectId));
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadProjectType(String id) {
        // Unlike the other loaders, showLoading runs outside the try, and a failure to start the
        // request is only printed, not logged.
        view.showLoading();
        try {
            dataSource.loadProjectType(id, new ProjectDataSource.LoadDataCallback<ProjectTypeBean>() {
                @Override
                public void succeed(ProjectTypeBean data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    // A null body hides the loading indicator without building the custom field
                    // views.
                    if (data == null) return;
                    view.initAutoTypeView(data.halfCustomFields, data.fullCustomFields);
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is null only after destroy, as long as a non-null view was passed in; every
     * callback returns early while this is true.
     */
    public boolean isViewDetached() {
        return view == null;
    }

    @Override
    public void destroy() {
        // The data source is cleared before the view is dropped, so any callback still pending
        // then finds the view null.
        dataSource.clear();
        this.view = null;
    }

    @Override
    public void createProject(String entity) {
        try {
            view.showLoading();
            dataSource.createProject(entity, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    if (isViewDetached()) return;
                    view.dismissLoading();
                    App.showToast("创建成功");
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    view.finishSelf(data);
                }

                @Override
                public void fail(String code, String error) {
                    if (isViewDetached()) return;
                    App.showToast(error);
                    view.dismissLoading();
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectCreatePresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public long getDueDate() {
        // Same null rule as getBeginDate: 0L when the data source holds no project.
        if (dataSource.getProject() == null) return 0L;
        return dataSource.getProject().dueDate;
    }
}
