/*
 * Describes a task change for subscribers. Static factories pick the integer type and decide which
 * of projectId, parentId and taskId are filled, chaining through private constructors that leave
 * the rest null. taskDetail is public, but no factory sets it, so it stays null unless a caller
 * assigns it after creation.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

public class OnTaskChangedEvent {

    public static final int TYPE_TASK_CHANGE = 1;
    public static final int TYPE_TASK_CREATE = 2;
    public static final int TYPE_TASK_DELETED = 3;
    public static final int TYPE_TASK_STATUS = 4;
    public static final int TYPE_TASK_SUB_CREATE = 5;

    public int type;
    public String projectId;
    public String parentId;
    public String taskId;
    public TaskDetail taskDetail;

    /**
     * Chains to the two-argument constructor, so parentId and taskId end up null.
     */
    private OnTaskChangedEvent(String projectId) {
        this(projectId, null);
    }

    private OnTaskChangedEvent(String projectId, String parentId) {
        this(projectId, parentId, null);
    }

    private OnTaskChangedEvent(String projectId, String parentId, String taskId) {
        this.projectId = projectId;
        this.parentId = parentId;
        this.taskId = taskId;
    }

    public static OnTaskChangedEvent taskChangedEvent(String projectId, String parentId, String taskId) {
        OnTaskChangedEvent event = new OnTaskChangedEvent(projectId, parentId, taskId);
        event.type = TYPE_TASK_CHANGE;
        return event;
    }

    /**
     * Only projectId is set; parentId and taskId are null.
     */
    public static OnTaskChangedEvent taskCreatedEvent(String projectId) {
        OnTaskChangedEvent event = new OnTaskChangedEvent(projectId);
        event.type = TYPE_TASK_CREATE;
        return event;
    }

    /**
     * Sets projectId and parentId; taskId stays null.
     */
    public static OnTaskChangedEvent taskDeletedEvent(String projectId, String parentId) {
        OnTaskChangedEvent event = new OnTaskChangedEvent(projectId, parentId);
        event.type = TYPE_TASK_DELETED;
        return event;
    }

    public static OnTaskChangedEvent taskStatusEvent(String projectId, String parentId, String taskId) {
        OnTaskChangedEvent event = new OnTaskChangedEvent(projectId, parentId, taskId);
        event.type = TYPE_TASK_STATUS;
        return event;
    }

    /**
     * projectId is null for this type, so receivers comparing projectId must allow null;
     * ProjectCalendarFragment handles only the change and create types and ignores this one.
     */
    public static OnTaskChangedEvent taskSubCreatedEvent(String parentId) {
        OnTaskChangedEvent event = new OnTaskChangedEvent(null, parentId);
        event.type = TYPE_TASK_SUB_CREATE;
        return event;
    }
}
