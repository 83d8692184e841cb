/*
 * Serializable holder for one GROUPS row, written and read by GroupsDao; each field has a plain
 * getter and setter that accept null, and all values except id are strings.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table GROUPS.
 */
public class Groups implements java.io.Serializable {

    /**
     * Null before insert; GroupsDao stores the new row id here afterwards, and updates and deletes
     * find the row by it.
     */
    private Long id;
    private String fullname;
    private String key;
    private String avatar;
    private String type;
    private String status;
    private String managerId;
    /**
     * userIds is a single string; nothing here splits or checks it.
     */
    private String userIds;
    /**
     * object is also stored as one TEXT column and is not interpreted here.
     */
    private String object;

    public Groups() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
