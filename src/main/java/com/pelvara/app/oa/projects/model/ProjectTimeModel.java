package com.pelvara.app.oa.projects.model;

/**
 * The span of a project's Gantt chart; 0 marks an end that is not known.
 */
public class ProjectTimeModel {

    public long earliestDate;
    public long latestDate;
}
