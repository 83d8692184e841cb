/*
 * Holds the key of the receiving sub-form and the edited item; both public fields are set by the
 * constructor.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 修改一个报销项, key 为接收的子表单
 */
public class MultiEditEvent {
    public String key;
    public ApprovalOptionsModel data;

    public MultiEditEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
