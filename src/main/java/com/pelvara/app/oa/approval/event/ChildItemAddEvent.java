/*
 * Pairs a receiving key with an options model to add; both fields are public.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 添加一个报销项, key 为接收的子表单
 */
public class ChildItemAddEvent {
    public String key;
    public ApprovalOptionsModel data;

    public ChildItemAddEvent(String key, ApprovalOptionsModel data) {
        this.key = key;
        this.data = data;
    }
}
