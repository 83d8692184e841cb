package com.pelvara.design.widget.calendar.model;

/**
 * A task shown in the task list of the project calendar. Two models are equal when all their
 * fields are, so a refreshed list can be told from an unchanged one.
 */
public class TaskModel {

    public long id;
    public String title;
    public int priority;
    public int childTask;
    public int completedChildTask;
    public String dueDate;
    public int fileAmount;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskModel)) {
            return false;
        }
        TaskModel other = (TaskModel) o;
        return id == other.id && priority == other.priority && childTask == other.childTask
                && completedChildTask == other.completedChildTask && fileAmount == other.fileAmount
                && (title == null ? other.title == null : title.equals(other.title))
                && (dueDate == null ? other.dueDate == null : dueDate.equals(other.dueDate));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
