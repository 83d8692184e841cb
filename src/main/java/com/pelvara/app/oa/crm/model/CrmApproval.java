package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 成交 (DEAL) or 退款 (REFUND) approval of a customer's contract. status 0 is pending and 3 is
 * rejected.
 */
public class CrmApproval implements Serializable {
    public long id;
    public String approvalType;
    public int status;
    public long customerId;
    public String customerName;
    public long contractId;
    public String contractName;
    public String contractAmount;
    public long approvedById;
    public UserMeta approvedByIdInfo;
    public UserMeta createdByIdInfo;
    public long submittedAt;
    public long approvedAt;
    public String description;
    public String rejectedReason;
    public List<String> operations = new ArrayList<>();
}
