package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.TaskDetail;

/**
 * Posted when a task has been edited; type 1 is a change of its linked records.
 */
public class OnTaskEditEvent {

    public int type;
    public TaskDetail taskDetail;

    public OnTaskEditEvent(int type, TaskDetail taskDetail) {
        this.type = type;
        this.taskDetail = taskDetail;
    }
}
