package com.pelvara.app.oa.crm.model;

/**
 * Number of customers in one region.
 */
public class CustomerDistributionModel {
    public String name;
    public int count;

    public CustomerDistributionModel(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
