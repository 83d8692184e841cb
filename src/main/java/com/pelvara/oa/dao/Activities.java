/*
 * Serializable entity for one ACTIVITIES row: a nullable Long row id, seven text fields and a Long
 * createTime. ActivitiesDao fills and reads these fields by column position.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table ACTIVITIES.
 */
public class Activities implements java.io.Serializable {

    /**
     * Null until inserted. ActivitiesDao.updateKeyAfterInsert then sets it to the new row id; a
     * null id lets SQLite pick the key.
     */
    private Long id;
    private String activityId;
    private String createdById;
    private String createdBy;
    /**
     * Kept as text, separate from createTime, which is stored as an integer. The two are set
     * independently, and neither is derived from the other.
     */
    private String createdAt;
    private String type;
    private String objectType;
    private String object;
    /**
     * Stored in the column spelled CreateTime. This field is null when that column is NULL.
     */
    private Long createTime;

    public Activities() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
