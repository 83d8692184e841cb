/*
 * Serializable set of eight int task counters, split into owner and subordinate groups, each with
 * created, completed, uncompleted and delayed counts. No constructor or setter assigns them, so
 * each stays 0 unless reflection-based deserialization fills it. Getters return the raw counts,
 * and nothing here checks that completed plus uncompleted equals created.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class MyTaskEntity implements Serializable {

    private int task_owner_created;
    private int task_owner_completed;
    private int task_subordinate_uncompleted;
    private int task_owner_delayed;
    private int task_owner_uncompleted;
    private int task_subordinate_completed;
    private int task_subordinate_created;
    private int task_subordinate_delayed;

    public int getTask_owner_created() {
        return task_owner_created;
    }

    public int getTask_owner_completed() {
        return task_owner_completed;
    }

    public int getTask_subordinate_uncompleted() {
        return task_subordinate_uncompleted;
    }

    public int getTask_owner_delayed() {
        return task_owner_delayed;
    }

    public int getTask_owner_uncompleted() {
        return task_owner_uncompleted;
    }

    public int getTask_subordinate_completed() {
        return task_subordinate_completed;
    }

    public int getTask_subordinate_created() {
        return task_subordinate_created;
    }

    public int getTask_subordinate_delayed() {
        return task_subordinate_delayed;
    }
}
