package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a CRM statistics curve: the count of a month, per type.
 */
public class StatisticsItem extends CrmModel {

    @SerializedName("month")
    public int month;
    @SerializedName("type")
    public int type;
    @SerializedName("count")
    public int count;
}
