/*
 * Holds one registration awaiting or past approval: the applicant's id, name, job title, mobile
 * and join time, the status, and who approved it and when. All values are strings, set and read
 * through plain accessors with no checks or conversion. It is Serializable with a fixed
 * serialVersionUID so stored or passed instances stay readable while the class shape is unchanged.
 */
package com.pelvara.app.oa.account.model;

import java.io.Serializable;

public class RegisterAuditItemModel implements Serializable {
    /**
     * Fixed so the serialized form does not depend on a computed ID, which would change with any
     * edit to the class.
     */
    private static final long serialVersionUID = -5053412967314724078L;

    private String id;
    private String fullname;
    private String jobTitle;
    private String mobile;
    private String joinedAt;
    /**
     * Status is kept as a free-form string; this class places no limit on its values.
     */
    private String status;
    private String approverId;
    private String approverFullname;
    private String approvalTime;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessors say FullName while the field is fullname; anything that binds by field name
     * sees fullname.
     */
    public void setFullName(String fullname) {
        this.fullname = fullname;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setApproverFullname(String approverFullname) {
        this.approverFullname = approverFullname;
    }

    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullname;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getMobile() {
        return mobile;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public String getStatus() {
        return status;
    }

    public String getApproverId() {
        return approverId;
    }

    public String getApproverFullname() {
        return approverFullname;
    }

    public String getApprovalTime() {
        return approvalTime;
    }
}
