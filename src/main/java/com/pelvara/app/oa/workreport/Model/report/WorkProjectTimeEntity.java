/*
 * Holds a work date and its normal and overtime totals under reportWork_ keys. The values stay as
 * strings, and the Dou getters turn them into doubles on demand.
 */
package com.pelvara.app.oa.workreport.Model.report;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkProjectTimeEntity implements Serializable {

    @Expose
    @SerializedName("reportWork_workDate")
    private String workDate;

    @Expose
    @SerializedName("reportWork_overtimeTotal")
    private String overTimeTotal;

    @Expose
    @SerializedName("reportWork_normalTotal")
    private String normalTotal;

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public String getOverTimeTotal() {
        return overTimeTotal;
    }

    public double getOverTimeTotalDou() {
        // Null or empty text gives 0. Any other text is parsed by Double.valueOf and unboxed, so
        // "abc" throws NumberFormatException.
        return TextUtils.isEmpty(overTimeTotal) ? 0 : Double.valueOf(overTimeTotal);
    }

    public void setOverTimeTotal(String overTimeTotal) {
        this.overTimeTotal = overTimeTotal;
    }

    public String getNormalTotal() {
        return normalTotal;
    }

    public double getNormalTotalDou() {
        return TextUtils.isEmpty(normalTotal) ? 0 : Double.valueOf(normalTotal);
    }

    public void setNormalTotal(String normalTotal) {
        this.normalTotal = normalTotal;
    }

}
