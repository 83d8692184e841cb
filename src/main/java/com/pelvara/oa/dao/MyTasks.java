package com.pelvara.oa.dao;

/**
 * One task of the "my tasks" list (MyTasksListApi).
 */
public class MyTasks implements java.io.Serializable {

    public MyTasks() {
    }
}
