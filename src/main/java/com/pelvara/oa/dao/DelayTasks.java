/*
 * Serializable bean with a public no-argument constructor and a getter and setter per field. It
 * copies nothing and checks nothing, so every field may be null, and all values except id are
 * strings.
 */
package com.pelvara.oa.dao;

/**
 * One overdue task (DelayTasksListApi); the fields are the columns of DelayTaskModel.
 */
public class DelayTasks implements java.io.Serializable {

    /**
     * Boxed Long, so an unset id is null rather than 0.
     */
    private Long id;
    /**
     * biginning and completeTime are held as plain strings; no date format is parsed or enforced
     * here.
     */
    private String biginning;
    private String completeTime;
    private String taskId;
    private String taskType;
    private String content;
    private String participant;
    /**
     * priority is text, not a number, and nothing here limits its values.
     */
    private String priority;
    /**
     * photo is kept as the string given; nothing is loaded or validated.
     */
    private String photo;
    private String name;

    public DelayTasks() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBiginning() {
        return biginning;
    }

    public void setBiginning(String biginning) {
        this.biginning = biginning;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
