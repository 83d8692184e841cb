/*
 * Gson-mapped record of a customer's contact, a CrmModel subclass with plain getters and setters
 * and no logic of its own. Each @SerializedName pins the JSON key, so renaming a Java field leaves
 * the expected JSON unchanged.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * A contact of one customer: its phones and the customers it is linked to, as text.
 */
public class ContactForOneCustomer extends CrmModel {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    /**
     * phones and customer are each a single String, so several phone numbers or customers arrive
     * as one piece of text.
     */
    @SerializedName("phones")
    private String phones;
    @SerializedName("title")
    private String title;
    @SerializedName("customer")
    private String customer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
