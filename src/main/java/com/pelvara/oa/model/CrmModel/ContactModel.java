/*
 * Holds one contact as parsed by Gson: each field is bound by @SerializedName to the JSON key of
 * the same name, and the getters and setters just read and write those fields. The contact's
 * customers arrive nested as a list of CustomerModel objects under the "customer" key.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A CRM contact and the customers it belongs to.
 */
public class ContactModel extends CrmModel {

    /**
     * Primitive long, so a JSON object without "id" leaves it 0 rather than null.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("title")
    private String title;
    @SerializedName("department")
    private String department;
    @SerializedName("email")
    private String email;
    @SerializedName("address")
    private String address;
    @SerializedName("description")
    private String description;
    @SerializedName("card")
    private String card;
    /**
     * Null when the JSON has no "customer" key; otherwise Gson fills it with one CustomerModel per
     * array element.
     */
    @SerializedName("customer")
    private List<CustomerModel> customer;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this contact.
     */
    public List<CustomerModel> getCustomer() {
        return customer;
    }

    /**
     * Keeps the given reference, so later changes to that list are seen through getCustomer().
     */
    public void setCustomer(List<CustomerModel> customer) {
        this.customer = customer;
    }
}
