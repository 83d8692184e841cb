/*
 * Gson-mapped group of the shared posts of one company, read from the company_name and shared_info
 * keys.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A company with shared success stories.
 */
public class SuccessExpCustomerModel implements Serializable {
    @SerializedName("company_name")
    public String companyName;
    @SerializedName("shared_info")
    public List<SharedInfoModel> sharedInfo;
}
