/*
 * Defines the create and edit project screen. The Presenter loads a project or a project type,
 * then creates, updates or copies a project from a JSON string or a name. The View gets each field
 * of a loaded project through its own setter and closes itself when done.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectForwardConfig;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;

import java.util.List;

/**
 * Description 创建项目
 */
public interface ProjectCreateContract {

    interface View extends BaseView<ProjectCreateContract.Presenter> {
        /**
         * ProjectCreatePresenter calls this overload after a create succeeds, passing the new
         * model; the no-argument overload follows a successful copy.
         */
        void finishSelf(ProjectModel model);

        void finishSelf();

        void setForwardData(ProjectForwardConfig config);

        void setProjectTypeName(String name);

        void setProjectBgImg(String url, int bgType);

        void setCreatedAndUpdatedAt(long createdAt, long updatedAt);

        void setTitleName(String projectName, String remark, String projectNumber);

        void setDateSwitch(long beginDate, long dueDate);

        void setProjectMember(List<Long> memberIds);

        void setAssociateView(RelateModel relateModel);

        void setChatGroup(long chatGroupId);

        /**
         * Gets the project's user permission and is the first setter called when a loaded project
         * is shown.
         */
        void resetModeToNormal(long uerPermission);

        void updateVisibleView(int state);

        void updateOwnerView(long ownerId, String ownerName);

        void initAutoTypeView(List<ProjectTypeModel> projectHalfCustomFields, List<ProjectTypeModel> projectFullCustomFields);

        void setProjectFieldValue(ProjectFieldValue fieldValue);
    }

    interface Presenter extends BasePresenter {
        void loadProjectType(String typeId);

        void loadProject(long projectId);

        void copyProject(long projectId, @NonNull String name);

        /**
         * The json string goes to the data source as given, and on success the created model
         * reaches finishSelf(ProjectModel).
         */
        void createProject(@NonNull String json);

        void updateProject(long id, @NonNull String json);

        /**
         * ProjectCreatePresenter returns 0 here, as it does in getDueDate, when its data source
         * holds no project.
         */
        long getBeginDate();

        long getDueDate();
    }
}
