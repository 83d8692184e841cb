/*
 * Describes one approval flow with its nodes; type picks system or custom, and any type other than
 * "0" or "1", including null, makes both checks false.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 审批流: 系统审批流(type "0") 或自定义审批流(type "1")
 */
public class ApprovalFlow implements Serializable {
    public String id;
    public String title;
    public String type;
    //审批流是否正常, 审批人离职等情况为异常
    public boolean isNormal;
    public List<ApprovalProcess> advancedProcess;

    public List<ApprovalProcess> getAdvancedProcess() {
        return advancedProcess;
    }

    public String getNewTitle() {
        // A null or empty title comes back as an empty string, so callers can display it without a
        // null check.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public boolean isSystemFlow() {
        return "0".equals(type);
    }

    public boolean isCustomFlow() {
        return "1".equals(type);
    }
}
