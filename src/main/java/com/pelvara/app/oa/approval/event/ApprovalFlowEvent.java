/*
 * Carries a list of approval flows and one chosen flow, both stored as passed.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalFlow;

import java.util.List;

/**
 * 审批流列表或选中的审批流变化
 */
public class ApprovalFlowEvent {
    public List<ApprovalFlow> approvalFlowList;
    public ApprovalFlow approvalFlow;

    public ApprovalFlowEvent(List<ApprovalFlow> approvalFlowList, ApprovalFlow approvalFlow) {
        this.approvalFlowList = approvalFlowList;
        this.approvalFlow = approvalFlow;
    }
}
