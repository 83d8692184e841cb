package com.pelvara.app.oa.crm.model;

/**
 * One callable number of a customer or of one of its contacts; name is empty for the customer's
 * own numbers.
 */
public class CustomerAndContactPhone {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
