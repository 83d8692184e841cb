/*
 * One contact of a sales lead, mapped from the JSON keys contact_name, contact_type (an int) and
 * contact_value.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * 联系人model
 */

public class SalesLeadContactModel {

    @SerializedName("contact_name")
    public String contactName;
    @SerializedName("contact_type")
    public int contactType;
    @SerializedName("contact_value")
    public String contactValue;
}
