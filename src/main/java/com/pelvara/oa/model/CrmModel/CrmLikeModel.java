/*
 * Holds one like record in private fields, each with a setter and a getter and no other logic. The
 * fields are the record's own id, the tenant, creator and updater ids, the created and updated
 * timestamps, a version, a status, and the id and type of the liked object. Unlike CrmModel and
 * its subclasses, it does not implement Serializable.
 */
package com.pelvara.oa.model.CrmModel;

public class CrmLikeModel {
    private long id;
    private long tenantId;
    private long createdById;
    /**
     * Both timestamps are Strings, not the long values other models here use, so any parsing or
     * comparison is left to the caller.
     */
    private String createdAt;
    private long updatedById;
    private String updatedAt;
    private int version;
    private int status;
    private long objectId;
    private int objectType;
    public void setId(long id) {
        this.id = id;
    }
    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }
    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    public void setUpdatedById(long updatedById) {
        this.updatedById = updatedById;
    }
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }
    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }
    public long getId() {
        return id;
    }

    public long getTenantId() {
        return tenantId;
    }

    public long getCreatedById() {
        return createdById;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedById() {
        return updatedById;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getObjectType() {
        return objectType;
    }


}
