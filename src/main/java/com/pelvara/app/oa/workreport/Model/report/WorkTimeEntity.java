package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Value of the reportWorkList option: the projects of one work-time type. Keys carry the
 * reportWork_ prefix.
 */
public class WorkTimeEntity implements Serializable {

    @Expose
    @SerializedName("reportWork_workTimeType")
    private String workTimeType;

    @Expose
    @SerializedName("reportWork_workProjects")
    private List<WorkProjectEntity> workProjects;

    public void setWorkTimeType(String workTimeType) {
        this.workTimeType = workTimeType;
    }

    public List<WorkProjectEntity> getWorkProjects() {
        return workProjects;
    }

    public void setWorkProjects(List<WorkProjectEntity> workProjects) {
        this.workProjects = workProjects;
    }
}
