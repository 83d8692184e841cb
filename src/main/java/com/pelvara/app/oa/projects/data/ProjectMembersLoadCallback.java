/*
 * Receives a project load result for a ProjectMemberController. Either outcome dismisses the
 * activity's dialog when an activity is set, and a failure shows the message as a toast. Success
 * rebuilds controller.members (leaders, then participators), passes that list to callback, then
 * posts a member-update event. The package-visible fields are assigned directly, and controller
 * and callback must be set before succeed runs.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class ProjectMembersLoadCallback implements ProjectDataSource.LoadDataCallback<ProjectModel> {

    BaseActivity activity;
    Callback callback;
    ProjectMemberController controller;

    @Override
    public void fail(String code, String message) {
        if (activity != null) {
            activity.dismissDialog();
        }
        App.showToast(message);
    }

    @Override
    public void succeed(ProjectModel project) {
        if (activity != null) {
            activity.dismissDialog();
        }
        controller.members.clear();
        if (project != null) {
            // leadersInfo is added without a null check, so a non-null project needs non-null
            // leadersInfo.
            controller.members.addAll(project.leadersInfo);
            ArrayList<UserMeta> participatorsInfo = project.participatorsInfo;
            if (participatorsInfo != null) {
                controller.members.addAll(participatorsInfo);
            }
        }
        callback.call(controller.members);
        EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(controller.projectId)));
    }
}
