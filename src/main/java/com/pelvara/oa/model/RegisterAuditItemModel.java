/*
 * Serializable registration audit entry: applicant name, job title, mobile, join time, status,
 * approver id and name, and approval time. Every value is a string with a plain getter and setter.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class RegisterAuditItemModel implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized entries readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -5053412967314724078L;
	
    private String id;
    private String fullname;
    private String jobTitle;
    private String mobile;
    private String joinedAt;
    private String status;
    private String approverId;
    private String approverFullname;
    private String approvalTime;

    public void setId(String id) {
        this.id = id;
    }
    /**
     * The accessors are named FullName while the field is fullname, so accessor-based tools see
     * the property fullName, but field-based mapping sees fullname.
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
