package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * A customer pool ("open sea") the user can take customers from.
 */
public class CustomerResourceModel extends CrmModel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
