/*
 * Holds a task board and its tasks, and exposes the tasks as the Page data through getData and
 * setData.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class TaskBoardModel implements Page<TaskDetail>,Serializable {


    public long id;
    public String title;
    public int sequence;
    public long projectId;
    public List<TaskDetail> tasks;

    @Override
    public List<TaskDetail> getData() {
        return tasks;
    }

    @Override
    public void setData(List<TaskDetail> data) {

        // Stores the given list reference, which may be null.
        tasks = data;
    }
    public TaskBoardModel(){
        tasks = new ArrayList<TaskDetail>();
    }

    /**
     * copy constructor
     */
    public TaskBoardModel(final TaskBoardModel model, boolean includeTaskList){
        // The tasks list is new, but the TaskDetail objects are shared with the source; with
        // includeTaskList false it stays empty.
        this();
        this.id = model.id;
        this.title = model.title;
        this.sequence = model.sequence;
        this.projectId = model.projectId;
        if(includeTaskList && model.getData() != null){
            this.tasks.addAll(model.getData());
        }
    }
}
