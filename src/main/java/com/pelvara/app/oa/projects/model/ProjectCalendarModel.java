package com.pelvara.app.oa.projects.model;

import java.util.List;

/**
 * One month of the project calendar: one entry per day, in day order, with the tasks due that day.
 */
public class ProjectCalendarModel {

    public List<ProjectCalendarModelDay> days;

    public static class ProjectCalendarModelDay {
        public List<TaskDetail> tasks;
    }
}
