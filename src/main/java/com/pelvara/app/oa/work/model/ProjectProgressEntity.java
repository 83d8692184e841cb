/*
 * Serializable trio of project counts (completed, in progress, total), with no setters, so the
 * values stay 0 unless deserialization fills them.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class ProjectProgressEntity implements Serializable {

    private int project_completedtotal;
    private int project_doingtotal;
    private int project_total;

    public int getProject_completedtotal() {
        return project_completedtotal;
    }

    public int getProject_doingtotal() {
        return project_doingtotal;
    }

    public int getProject_total() {
        return project_total;
    }
}
