package com.pelvara.app.oa.work.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskCardEntity implements Serializable {
    /**
     * Gson's int binding throws on a fractional value such as 2.5 instead of rounding it, so these
     * averages must arrive as whole numbers.
     */
    @SerializedName("task_created_average")
    private int taskCreatedAverage;
    @SerializedName("task_uncompleted_average")
    private int taskUncompletedAverage;
    @SerializedName("task_completed_average")
    private int taskCompletedAverage;
    @SerializedName("task_delayed_average")
    private int taskDelayedAverage;
    @SerializedName("task_owner_delayed")
    private int taskOwnerDelayed;
    @SerializedName("task_owner_created")
    private int taskOwnerCreated;
    @SerializedName("task_owner_completed")
    private int taskOwnerCompleted;
    @SerializedName("task_owner_uncompleted")
    private int taskOwnerUncompleted;

    public int getTaskCompletedAverage() {
        return taskCompletedAverage;
    }

    public int getTaskCreatedAverage() {
        return taskCreatedAverage;
    }

    public int getTaskDelayedAverage() {
        return taskDelayedAverage;
    }

    public int getTaskOwnerCompleted() {
        return taskOwnerCompleted;
    }

    public int getTaskOwnerCreated() {
        return taskOwnerCreated;
    }

    public int getTaskOwnerDelayed() {
        return taskOwnerDelayed;
    }

    public int getTaskOwnerUncompleted() {
        return taskOwnerUncompleted;
    }

    public int getTaskUncompletedAverage() {
        return taskUncompletedAverage;
    }

}
