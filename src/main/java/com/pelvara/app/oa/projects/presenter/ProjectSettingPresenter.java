/*
 * Presenter for a project settings screen, driving a view through asynchronous data-source calls
 * for archiving, deleting and loading project detail. Each request shows the view's loading
 * indicator first; each callback dismisses it and either updates the view or shows the failure
 * hint as a toast. The view field doubles as the attachment flag: destroy nulls it, and every
 * callback checks isViewDetached first so late responses do nothing to the view. Loaded detail is
 * stored in the shared ProjectDataStore singleton, and the accessors read the current project back
 * through the data source's getProject.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.polymer.ProjectSettingContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectSettingPresenter implements ProjectSettingContract.Presenter {

    /**
     * Set once in the constructor and nulled only by destroy; isViewDetached reports detachment by
     * testing this field for null.
     */
    private ProjectSettingContract.View mProjectSettingView;
    private ProjectDataSource mDataResource;

    public ProjectSettingPresenter(@NonNull ProjectSettingContract.View taskSettingView, @NonNull ProjectDataSource dataSource) {
        mProjectSettingView = taskSettingView;
        mDataResource = dataSource;
    }

    /**
     * Builds one member list with all leaders first, then all participators, and hands it to the
     * view with the user's permission. A null or empty group is skipped, so a project with neither
     * gives an empty list. Nothing is de-duplicated, so a user in both groups appears twice.
     */
    private void setupMembers(ProjectModel project) {
        List<UserMeta> users = new ArrayList<>();
        ArrayList<UserMeta> leadersInfo = project.leadersInfo;
        if (leadersInfo != null && !leadersInfo.isEmpty()) {
            users.addAll(project.leadersInfo);
        }

        ArrayList<UserMeta> participatorsInfo = project.participatorsInfo;
        if (participatorsInfo != null && !participatorsInfo.isEmpty()) {
            users.addAll(project.participatorsInfo);
        }

        mProjectSettingView.initMemberData(project.userPermission,users);
    }

    @Override
    public void openArchivePage(final long projectId) {
        // An exception while starting the request is logged and swallowed, so the caller gets no
        // signal that nothing was sent.
        try {
            if (isViewDetached())
                return;

            mProjectSettingView.showLoading();
            mDataResource.archiveProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    // The response can arrive after destroy, and this guard keeps it from touching
                    // the null view.
                    if (isViewDetached())
                        return;

                    mProjectSettingView.dismissLoading();
                    // The title comes from the model returned by the call, not from the stored
                    // project.
                    mProjectSettingView.startArchivePage(projectId, data.title);
                }

                @Override
                public void fail(String id, String hint) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public Long[] getLeaders() {
        try {
            // An exception from getProject gives an empty array, but a null leaders field is
            // returned as null.
            return mDataResource.getProject().leaders;
        } catch (Exception e) {
            e.printStackTrace();
            return new Long[0];
        }
    }

    @Override
    public void deleteProject(final long projectId) {
        try {

            if (isViewDetached())
                return;
            mProjectSettingView.showLoading();
            mDataResource.deleteProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    // Other screens learn of the deletion through the default EventBus before this
                    // screen closes itself.
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(projectId));
                    mProjectSettingView.finishSelf();
                }

                @Override
                public void fail(String id, String hint) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isClosed() {
        // Putting the literal first means a null status gives false instead of throwing. Unlike
        // the guarded accessors, this one and the next pass any exception from getProject to the
        // caller.
        return "4".equals(mDataResource.getProject().status);
    }

    @Override
    public long getUserPermission() {
        return mDataResource.getProject().userPermission;
    }

    @Override
    public void archiveProject(final long projectId) {
        try {
            if (isViewDetached())
                return;
            mProjectSettingView.showLoading();
            // On success this reloads the detail and posts a list-changed event so project lists
            // refresh.
            mDataResource.unarchiveProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    // loadProjectDetail shows the loading indicator again right after it was
                    // dismissed, and it clears it in its own callbacks.
                    loadProjectDetail(projectId);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());

                }

                @Override
                public void fail(String id, String hint) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isViewDetached() {
        return mProjectSettingView == null;
    }

    @Override
    public void destroy() {
        // The data source is cleared and the view nulled, so pending callbacks bail out, and then
        // the shared store is released.
        mDataResource.clear();
        mProjectSettingView = null;
        ProjectDataStore.getInstance().release();
    }

    @Override
    public ArrayList<UserMeta> getLeadersInfo() {
        try {
            // A null leaders list is replaced with a new empty list, and any exception also yields
            // an empty list.
            return mDataResource.getProject().leadersInfo != null ?
                    mDataResource.getProject().leadersInfo :
                    new ArrayList<UserMeta>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    @Override
    public void loadProjectDetail(final long mProjectId) {
        try {
            if (isViewDetached())
                return;
            mProjectSettingView.showLoading();
            mDataResource.loadProjectDetail(App.context, mProjectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel data) {
                    // This runs before the detach check, so the shared store is updated even if
                    // the view was destroyed while the request was in flight.
                    ProjectDataStore.getInstance().setProject(data);
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();

                    // The view's controls are configured from status and permission before the
                    // member list is filled.
                    mProjectSettingView.initViewByUserPermission(data.status,data.userPermission);
                    setupMembers(data);
                }

                @Override
                public void fail(String id, String hint) {
                    if (isViewDetached())
                        return;
                    mProjectSettingView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("ProjectSettingPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<UserMeta> getParticipatorsInfo() {
        try {
            // Unlike getLeadersInfo, a null participators list is returned as null; only an
            // exception gives an empty list.
            return mDataResource.getProject().participatorsInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public int getRoleRange() {
        // There is no guard here, so an exception from getProject reaches the caller.
        return mDataResource.getProject().roleRange;
    }
}
