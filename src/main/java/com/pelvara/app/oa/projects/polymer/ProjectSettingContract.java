package com.pelvara.app.oa.projects.polymer;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for the project settings page: member lists, adding and removing members, and
 * archiving.
 */
public interface ProjectSettingContract {

    interface View extends BaseView<Presenter> {
        void initViewByUserPermission(String ownerName, long userPermission);

        void initMemberData(long projectId, List<UserMeta> metas);

        void finishSelf();

        void startArchivePage(long projectId, String ownerName);
    }

    /**
     * Member ids are longs, the same as in the other project contracts.
     */
    interface Presenter extends BasePresenter {
        void loadMembers(long projectId);

        boolean canManage();

        ArrayList<UserMeta> getLeaders();

        ArrayList<UserMeta> getParticipators();

        int getMemberCount();

        void addMember(long id);

        void removeMember(long id);

        void archiveProject(long projectId);

        Long[] getMemberIds();

        long getProjectId();
    }
}
