package com.pelvara.app.oa.projects.model;

/**
 * Which links of a project may be forwarded: the project itself, its statistics and its views
 * (calendar, Gantt). 1 allows, 0 forbids.
 */
public class ProjectForwardConfig {

    public int forward;
    public int statistics;
    public int view;
}
