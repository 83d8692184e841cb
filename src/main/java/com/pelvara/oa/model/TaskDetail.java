/*
 * Task detail data adding principal, status, due date and receipt flag, and reporting principalIds
 * as its report IDs.
 */
package com.pelvara.oa.model;

public class TaskDetail extends BasicDetailModel {

    public BasicDetailModel$User principal;
    public String[] principalIds;
    public String status;
    public String dueDate;
    public String receiptRequired;

    @Override
    public String[] getReportIds() {
        return principalIds;
    }
}
