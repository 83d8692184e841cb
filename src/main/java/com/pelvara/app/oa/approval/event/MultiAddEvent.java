/*
 * Carries a reimbursement category together with the item filled in under it, as a plain holder
 * whose two public fields are set by the constructor.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 报销单添加或修改一个报销项: parent 为报销类别, data 为填写的报销项
 */
public class MultiAddEvent {
    public ApprovalOptionsModel parent;
    public ApprovalOptionsModel data;

    public MultiAddEvent(ApprovalOptionsModel parent, ApprovalOptionsModel data) {
        this.parent = parent;
        this.data = data;
    }
}
