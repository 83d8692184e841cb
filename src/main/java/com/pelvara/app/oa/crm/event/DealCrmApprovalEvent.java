package com.pelvara.app.oa.crm.event;

/**
 * A deal or refund approval was passed, rejected or cancelled.
 */
public class DealCrmApprovalEvent {
    public int type;
}
