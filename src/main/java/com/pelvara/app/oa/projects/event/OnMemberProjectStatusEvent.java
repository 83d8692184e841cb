/*
 * Event object pairing a user id with a member status from ProjectModel; the constructor sets both
 * public fields, and subscribers read them directly.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.ProjectModel;

/**
 * Posted when a member's on-project status has been changed.
 */
public class OnMemberProjectStatusEvent {

    public String userId;
    public ProjectModel.MemberProjectStatus memberProjectStatus;

    public OnMemberProjectStatusEvent(String userId, ProjectModel.MemberProjectStatus memberProjectStatus) {
        this.userId = userId;
        this.memberProjectStatus = memberProjectStatus;
    }
}
