package com.pelvara.app.oa.crm.model;

/**
 * A customer not followed up for some days.
 */
public class UnfollowedCustomerModel {
    public long id;
    public String name;
    public int days;
    public int dealStatus;
    public long followupAt;
}
