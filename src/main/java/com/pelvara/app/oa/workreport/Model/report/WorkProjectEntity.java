package com.pelvara.app.oa.workreport.Model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A project of a work report with its tasks and per-day totals. id and name are read under their
 * own field names. The other keys carry the reportWork_ prefix.
 */
public class WorkProjectEntity implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    @SerializedName("reportWork_workTask")
    private List<WorkTaskEntity> workTask;

    @Expose
    @SerializedName("reportWork_dayWorkTime")
    private List<WorkProjectTimeEntity> dayWorkTime;

    @Expose
    @SerializedName("reportWork_normalTotal")
    private String normalTotal;

    @Expose
    @SerializedName("reportWork_overtimeTotal")
    private String overTimeTotal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkTaskEntity> getWorkTask() {
        return workTask;
    }

    public void setWorkTask(List<WorkTaskEntity> workTask) {
        this.workTask = workTask;
    }

    public void setDayWorkTime(List<WorkProjectTimeEntity> dayWorkTime) {
        this.dayWorkTime = dayWorkTime;
    }

    public String getNormalTotal() {
        return normalTotal;
    }

    public void setNormalTotal(String normalTotal) {
        this.normalTotal = normalTotal;
    }

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = overTimeTotal;
    }
}
