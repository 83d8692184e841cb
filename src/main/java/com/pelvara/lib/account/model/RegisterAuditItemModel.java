/*
 * Plain serializable record for one entry in a registration audit list, with a getter and setter
 * per field. All values, including times and status, are kept as strings with no parsing or
 * checks.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

public class RegisterAuditItemModel implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the fields remain compatible; changing it
     * makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -5053412967314724078L;
    private String approvalTime;
    private String approverFullname;
    private String approverId;
    private String fullname;
    private String id;
    private String jobTitle;
    private String joinedAt;
    private String mobile;
    private String status;

    public String getApprovalTime() {
        return approvalTime;
    }

    public String getApproverFullname() {
        return approverFullname;
    }

    public String getApproverId() {
        return approverId;
    }

    /**
     * The accessors are named FullName while the backing field is fullname; getFullName and
     * setFullName both use that field.
     */
    public String getFullName() {
        return fullname;
    }

    public String getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setApprovalTime(String s) {
        approvalTime = s;
    }

    public void setApproverFullname(String s) {
        approverFullname = s;
    }

    public void setApproverId(String s) {
        approverId = s;
    }

    public void setFullName(String s) {
        fullname = s;
    }

    public void setId(String s) {
        id = s;
    }

    public void setJobTitle(String s) {
        jobTitle = s;
    }

    public void setJoinedAt(String s) {
        joinedAt = s;
    }

    public void setMobile(String s) {
        mobile = s;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
