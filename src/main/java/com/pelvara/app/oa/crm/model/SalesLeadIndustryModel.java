/*
 * Industry entry for sales leads, mapped from the JSON keys industry_id and industry_name.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 线索行业子项
 */
public class SalesLeadIndustryModel {

    @SerializedName("industry_id")
    public String industryId;
    @SerializedName("industry_name")
    public String industryName;
}
