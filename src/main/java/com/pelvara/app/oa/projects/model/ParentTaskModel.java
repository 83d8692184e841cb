package com.pelvara.app.oa.projects.model;

/**
 * Body of project/projects/tasks/create: the project id and task board the new task goes to, with
 * the task itself.
 */
public class ParentTaskModel {

    public String id;
    public String taskBoardId;
    public CreateTaskModel task;
}
