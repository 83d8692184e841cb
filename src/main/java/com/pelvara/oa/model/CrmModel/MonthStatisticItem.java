package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * Customers and contacts created in one month.
 */
public class MonthStatisticItem extends CrmModel {

    @SerializedName("month")
    public int month;
    @SerializedName("num_customers")
    public int num_customers;
    @SerializedName("num_contacts")
    public int num_contacts;
}
