package com.pelvara.app.oa.projects.event;

/**
 * Tells the board screen of a project to reload its task boards.
 */
public class TaskBoardChangedEvent {

    public String projectId;
}
