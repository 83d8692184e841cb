/*
 * City entry within a sales-lead region, mapped from the JSON keys city_id and city_name.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 线索地区子项
 */

public class SalesLeadCityModel {

    @SerializedName("city_id")
    public String cityId;
    @SerializedName("city_name")
    public String cityName;
}
