/*
 * Describes one task with its daily WorkTaskTimeEntity list and its normal and overtime totals,
 * mapped through @Expose and @SerializedName. id and name use their field names as JSON keys.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class WorkTaskEntity implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    @SerializedName("reportWork_workTime")
    private List<WorkTaskTimeEntity> workTaskTimes;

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

    public String getNormalTotal() {
        return normalTotal;
    }

    public double getNormalTotalDou() {
        // Null or empty gives 0. Other text goes to Double.parseDouble, which throws
        // NumberFormatException for non-numeric input.
        return TextUtils.isEmpty(normalTotal) ? 0 : Double.parseDouble(normalTotal);
    }

    public void setNormalTotal(String normalTotal) {
        // Only values passed through this setter go through StringUtils.keepTwoDecimalPlaces.
        // Gson's reflective field filling skips the setter, so the two paths can store text
        // formatted differently.
        this.normalTotal = StringUtils.keepTwoDecimalPlaces(normalTotal);
    }

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public double getOverTimeTotalDou() {
        return TextUtils.isEmpty(overTimeTotal) ? 0 : Double.parseDouble(overTimeTotal);
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = StringUtils.keepTwoDecimalPlaces(overTimeTotal);
    }

    public List<WorkTaskTimeEntity> getWorkTaskTimes() {
        return workTaskTimes;
    }

    public void setWorkTaskTimes(List<WorkTaskTimeEntity> workTaskTimes) {
        this.workTaskTimes = workTaskTimes;
    }
}
