package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.associate.model.AssociateData;

import java.io.Serializable;

/**
 * One row of the task lists. assignStatus 2 marks a task the current user has completed.
 */
public class TaskListItem implements Serializable {

    public long id;
    public String title;
    public long dueDate;
    public long status;
    public long assignStatus;
    public int priority;
    public int fileAmount;
    public int childTask;
    public int completedChildTask;
    public long userPermission;
    public ProjectTitle project;
    public boolean isFromControl;
    public boolean isCanDelete;

    /**
     * The task as an associated item, as the task picker collects it.
     */
    public AssociateData toAssociateData() {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(id);
        data.title = title;
        data.isFromControl = isFromControl;
        data.isCanDelete = isCanDelete;
        return data;
    }

    /**
     * The project a task belongs to; only its title is shown.
     */
    public static class ProjectTitle implements Serializable {
        public String title;
    }
}
