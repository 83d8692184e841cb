/*
 * Models a time component: a list of start/end pairs with an accuracy type such as "day", an
 * auto-calculated total serialized under "sum", an original sum, and a kaoqinVerified flag.
 * toJsonArray turns the pairs into the array of start/end objects that is sent to the server.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时间组件模型
 */

public class TimeGroupItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Day: 代表按天计算
     */
    public static final String ACCURACY_TYPE_DAY = "day";

    @Expose public List<TimeValuePair> items = new ArrayList<>();

    /**
     * 系统对应选定择的类型
     */
    @Expose private String accuracy;

    /**
     * 时间统计显示
     */
    @Expose @SerializedName("sum") private Double autoCalculateTime;
    @Expose private double originalSum;
    @Expose private boolean kaoqinVerified;

    /**
     * Equality and hashCode use originalSum, accuracy and items only. Two models that differ only
     * in autoCalculateTime or kaoqinVerified are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TimeGroupItemModel that = (TimeGroupItemModel) obj;

        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This agrees
        // with the doubleToLongBits hash below.
        if (Double.compare(that.originalSum, originalSum) != 0) return false;
        if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null)
            return false;
        return !(items != null ? !items.equals(that.items) : that.items != null);
    }

    public String getAccuracy() {
        return accuracy;
    }

    public Double getAutoCalculateTime() {
        return autoCalculateTime;
    }

    public List<TimeValuePair> getItems() {
        // items can become null, for example from an explicit "items": null in the JSON. In that
        // case a new, unstored list is returned, so additions to it are lost.
        return null == items ? new ArrayList<TimeValuePair>() : items;
    }

    public double getOriginalSum() {
        return originalSum;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes originalSum the way Double.hashCode does, by XORing the two halves of its bit
        // pattern, then folds in accuracy and items with 31.
        temp = Double.doubleToLongBits(originalSum);
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public boolean isKaoqinVerified() {
        return kaoqinVerified;
    }

    public TimeGroupItemModel setAccuracy(String accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public void setAutoCalculateTime(Double autoCalculateTime) {
        this.autoCalculateTime = autoCalculateTime;
    }

    public void setKaoqinVerified(boolean kaoqinVerified) {
        this.kaoqinVerified = kaoqinVerified;
    }

    public TimeGroupItemModel setOriginalSum(double originalSum) {
        this.originalSum = originalSum;
        return this;
    }

    /**
     * 拼装成需要传递给 server 端的数据
     */
    public JSONArray toJsonArray() {
        final JSONArray array = new JSONArray();
        // Going through getItems means a null items list yields an empty array. Each pair becomes
        // one object with "start" and "end", in list order.
        for (TimeValuePair pair : getItems()) {
            final JSONObject item = new JSONObject();
            JsonHelp.put(item, "start", pair.start);
            JsonHelp.put(item, "end", pair.end);
            JsonHelp.append(array, item);
        }
        return array;
    }
}
