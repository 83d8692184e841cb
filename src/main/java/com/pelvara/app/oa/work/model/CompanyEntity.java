/*
 * Serializable node of an organisation tree: children nests further CompanyEntity nodes to any
 * depth, while childIds and parentId link nodes by id. Nothing here keeps childIds in step with
 * children. The only way in is the empty constructor plus reflection-based deserialization.
 * optional and permitOpen are Boolean wrappers that stay null when absent, so unboxing them into
 * boolean throws NullPointerException.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.List;

public class CompanyEntity implements Serializable {

    private List<String> childIds;
    private List<CompanyEntity> children;
    private String fullname;
    private String id;
    private String managerId;
    private Boolean optional;
    private String parentId;
    private Boolean permitOpen;
    private String status;
    private String tenantId;

    public CompanyEntity() {
    }

    public List<String> getChildIds() {
        return childIds;
    }

    public List<CompanyEntity> getChildren() {
        return children;
    }

    public String getFullname() {
        return fullname;
    }

    public String getId() {
        return id;
    }

    public String getManagerId() {
        return managerId;
    }

    public Boolean getOptional() {
        return optional;
    }

    public String getParentId() {
        return parentId;
    }

    public Boolean getPermitOpen() {
        return permitOpen;
    }

    public String getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

}
