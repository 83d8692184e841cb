/*
 * Carries one picked task and its per-day work time entries from the task picker to whoever
 * listens; both values are set once in the constructor and only read back through the getters.
 */
package com.pelvara.app.oa.workreport.event;

import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;

import java.util.List;

/**
 * 工时填报中选好的任务及其每天的工时, 由 WorkReportTaskActivity 发出
 */
public class OnTaskEvent {
    private IdName task;
    private List<WorkTaskTimeEntity> taskTimes;

    public OnTaskEvent(IdName task, List<WorkTaskTimeEntity> taskTimes) {
        this.task = task;
        this.taskTimes = taskTimes;
    }

    public IdName getTask() {
        return task;
    }

    public List<WorkTaskTimeEntity> getTaskTimes() {
        return taskTimes;
    }
}
