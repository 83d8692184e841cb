/*
 * Keeps one process-wide copy of the current project and refreshes it from the default EventBus.
 * setProject supplies the model and, the first time, the id used for refreshes. Certain
 * project-change events then refetch that id through a throwaway ProjectDataSourceImpl and swap in
 * the result when it arrives. release() resets everything, and the next getInstance() starts over
 * with a newly registered store.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;

import de.greenrobot.event.EventBus;

/**
 * 保存项目详情
 */

public class ProjectDataStore {
    /**
     * Static and set only while still 0, so the first project given to setProject stays the
     * refresh target until release() clears it.
     */
    private static long projectId = 0;
    private static ProjectDataStore instance = null;

    private ProjectModel project;

    /**
     * Registers on construction, so each instance receives project-change events until release()
     * unregisters it.
     */
    private ProjectDataStore() {
        EventBus.getDefault().register(this);
    }

    public static ProjectDataStore getInstance() {
        if (instance == null) {
            instance = new ProjectDataStore();
        }
        return instance;
    }

    /**
     * The fetch is asynchronous, so the held model changes only when the response arrives; on
     * failure the old model is kept.
     */
    private void refreshProject(long projectId) {
        ProjectDataSourceImpl mDataSource = null;
        try {

            mDataSource = new ProjectDataSourceImpl(projectId);
            mDataSource.fetchProject(projectId, new ProjectDataSource.LoadDataCallback<ProjectModel>() {
                @Override
                public void succeed(ProjectModel obj) {
                    ProjectDataStore.this.project = obj;
                }

                @Override
                public void fail(String errorCode, String errorMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        this.project = null;
        projectId = 0;
        instance = null;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Never returns null: with no project held it returns a new empty model, which is not stored,
     * so each such call gets a different object.
     */
    public ProjectModel getProject() {
        if (project == null) {
            return new ProjectModel();
        }
        return project;
    }

    /**
     * A null model is ignored. The model is replaced on every call, but after setProject with id 5
     * and then with id 9, the store holds the second model while refreshes still fetch project 5.
     */
    public void setProject(ProjectModel project) {
        if (project == null) {
            return;
        }
        if (projectId == 0) {
            projectId = project.id;
        }
        this.project = project;
    }

    /**
     * EventBus calls this on the main thread. Refresh, member update, member removal and member
     * rule events refetch the project; other types are ignored.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        int type = event.type;
        switch (type) {
            case OnProjectChangedEvent.PROJECT_REFRESH:
            case OnProjectChangedEvent.PROJECT_MEMBER_UPDATE:
            case OnProjectChangedEvent.PROJECT_MEMBER_REMOVE:
            case OnProjectChangedEvent.PROJECT_MEMBER_RULE:
                refreshProject(projectId);
                break;
            default:
                break;
        }
    }
}
