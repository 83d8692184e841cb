/*
 * One day's entry for a task, with the date as a long, the work content, and the normal and
 * overtime values as strings. It also has a display title derived from the date.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.io.Serializable;

public class WorkTaskTimeEntity implements Serializable {

    @Expose
    @SerializedName("reportWork_workDate")
    private long workDate;

    @Expose
    @SerializedName("reportWork_workContent")
    private String workContent;

    @Expose
    @SerializedName("reportWork_overtime")
    private String overTime;

    @Expose
    @SerializedName("reportWork_normal")
    private String normal;

    private String title;


    public String getTitle() {
        // Formatted from workDate on the first call while empty, then cached. setWorkDate does not
        // clear it, so the old title stays until setTitle is given an empty value.
        if(TextUtils.isEmpty(title)){
            title=DateUtils.format(getWorkDate(),"yyyy年MM月dd日");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNormal() {
        return normal;
    }

    public double getNormalDou() {
        return TextUtils.isEmpty(normal) ? 0 : Double.parseDouble(normal);
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getOverTime() {
        return overTime;
    }

    public double getOverTimeDou() {
        return TextUtils.isEmpty(overTime) ? 0 : Double.parseDouble(overTime);
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public long getWorkDate() {
        return workDate;
    }

    public void setWorkDate(long workDate) {
        this.workDate = workDate;
    }
}
