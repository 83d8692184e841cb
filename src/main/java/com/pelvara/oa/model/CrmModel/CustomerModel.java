/*
 * Holds one customer as parsed by Gson, each field bound by @SerializedName to its JSON key. Most
 * fields are private with a getter and a setter, but createdAt, updatedAt, followupAt and isJoint
 * are public and have no accessors, so callers read and write them directly. Every numeric field
 * is a primitive, so a key missing from the JSON leaves it 0, and a missing string stays null.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * A CRM customer as the server sends it.
 */
public class CustomerModel extends CrmModel {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    /**
     * owner is an int while ownerName carries text; a JSON value outside int range makes Gson's
     * parse fail, unlike id, which is a long.
     */
    @SerializedName("owner")
    private int owner;
    @SerializedName("ownerName")
    private String ownerName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("fax")
    private String fax;
    @SerializedName("address")
    private String address;
    @SerializedName("url")
    private String url;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("description")
    private String description;
    /**
     * level, source, category and status are kept only as int codes, and this class holds no names
     * for them.
     */
    @SerializedName("level")
    private int level;
    @SerializedName("source")
    private int source;
    @SerializedName("category")
    private int category;
    @SerializedName("status")
    private int status;
    @SerializedName("openseaId")
    private int openseaId;
    /**
     * Timestamps are stored as long numbers with no conversion, in whatever unit the server sends.
     */
    @SerializedName("createdAt")
    public long createdAt;
    @SerializedName("updatedAt")
    public long updatedAt;
    @SerializedName("followupAt")
    public long followupAt;
    /**
     * This is an int flag rather than a boolean, so Gson expects a JSON number here, and a JSON
     * true or false would fail to parse.
     */
    @SerializedName("isJoint")
    public int isJoint;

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

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOpenseaId() {
        return openseaId;
    }

    public void setOpenseaId(int openseaId) {
        this.openseaId = openseaId;
    }
}
