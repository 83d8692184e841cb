package com.pelvara.app.oa.workreport.Model;

/**
 * Approved workload of a task, as answered by workHours/approvalWorkload; the hours come as text,
 * e.g. "2.5".
 */
public class TaskApprovalModel {

    private String taskId;

    private String approvalWorkload;

    public String getApprovalWorkload() {
        return approvalWorkload;
    }
}
