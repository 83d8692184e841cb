/*
 * Holds one row of the ORGANIZATION table, eleven nullable columns, as a serializable object that
 * OrganizationDao reads and writes through the accessors.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table ORGANIZATION.
 */
public class Organization implements java.io.Serializable {

    /**
     * The local row id, null until inserted. It is separate from organizationId, which is an
     * ordinary text column and not the table's key.
     */
    private Long id;
    private String organizationId;
    private String tenantId;
    /**
     * Stored as plain text. Nothing in this class checks that it matches another row's
     * organizationId.
     */
    private String parentId;
    private String avatar;
    private String fullname;
    /**
     * Maps to a column named key, which the DAO's CREATE TABLE statement writes quoted.
     */
    private String key;
    private String managerId;
    /**
     * Held as a single string and stored in one TEXT column without being split.
     */
    private String userIds;
    private String object;
    private String status;

    /**
     * OrganizationDao.readEntity creates the object through this empty constructor, then sets each
     * field from the cursor.
     */
    public Organization() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
