/*
 * Gson maps a response's items, total and sort keys onto these fields, with items stored in
 * organizationList.
 */
package com.pelvara.oa.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.dao.Organization;

import java.util.List;

public class OrganizationListData {

    @SerializedName(value = "items")
    public List<Organization> organizationList;

    @SerializedName(value = "total")
    public int total;
    @SerializedName(value = "sort")
    public List<Organization> sort;

}
