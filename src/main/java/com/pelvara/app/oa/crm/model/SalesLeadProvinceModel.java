/*
 * Province entry holding its name and a nested list of cities, read from province_name and
 * city_list.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 线索地区父项
 */

public class SalesLeadProvinceModel {

    @SerializedName("city_list")
    public List<SalesLeadCityModel> cityList;
    @SerializedName("province_name")
    public String provinceName;
}
