/*
 * Serializable approval process definition. It names the module, sub-module, organization, tenant
 * and version, and holds the ordered list of steps as ApprovalProcessesModel entries. Two boolean
 * flags, approvalComment and submitAble, are exposed through is-getters. There are getters only.
 */
package com.pelvara.app.oa.projects.contract.model.approval;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class ApprovalProcessModel implements Serializable {
    private boolean approvalComment;
    private String id;
    private String moduleType;
    private String organizationId;
    private UserMeta organizationIdInfo;
    /**
     * Each entry is one step with its own assignees and conditions; list order is kept exactly as
     * received.
     */
    private List<ApprovalProcessesModel> processes;
    private String subModuleType;
    /**
     * Read through isSubmitAble(); the default is false when the value is never set.
     */
    private boolean submitAble;
    private String tenantId;
    private String version;

    public boolean isApprovalComment() {
        return approvalComment;
    }

    public String getId() {
        return id;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public UserMeta getOrganizationIdInfo() {
        return organizationIdInfo;
    }

    public List<ApprovalProcessesModel> getProcesses() {
        return processes;
    }

    public String getSubModuleType() {
        return subModuleType;
    }

    public boolean isSubmitAble() {
        return submitAble;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getVersion() {
        return version;
    }

    public static class OrganizationIdInfoBean{

    }
}
