/*
 * Defines the project settings screen. The Presenter loads project detail, archives or deletes the
 * project or opens the archive page, and exposes the permission, role range, closed state and the
 * leader and participator lists. The View shows members and the controls chosen by owner and
 * permission.
 */
package com.pelvara.app.oa.projects.polymer;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface ProjectSettingContract {

    interface View extends BaseView<Presenter> {
        void initViewByUserPermission(String ownerName, long userPermission);

        void initMemberData(long projectId, List<UserMeta> metas);

        void finishSelf();

        void startArchivePage(long projectId, String ownerName);
    }

    interface Presenter extends BasePresenter {
        void loadProjectDetail(long projectId);

        void openArchivePage(long projectId);

        void archiveProject(long projectId);

        void deleteProject(long projectId);

        boolean isClosed();

        long getUserPermission();

        int getRoleRange();

        Long[] getLeaders();

        ArrayList<UserMeta> getLeadersInfo();

        ArrayList<UserMeta> getParticipatorsInfo();
    }
}
