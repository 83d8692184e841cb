package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * A name and a phone number to dial, of a customer or of one of its contacts.
 */
public class CustomerAndContactPhone extends CrmModel {

    @SerializedName("name")
    private String name;
    @SerializedName("phone")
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
