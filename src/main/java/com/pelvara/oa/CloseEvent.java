package com.pelvara.oa;

/**
 * Posted once an approval or reimbursement form was submitted, so every open screen of the form
 * (GeneralApprovalActivity, GeneralApprovalCreateActivity, GeneralCreateAddOneActivity,
 * ReimburseCreateActivity) closes.
 */
public class CloseEvent {
}
