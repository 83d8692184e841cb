package com.pelvara.oa.views;

import com.pelvara.oa.model.ApprovalFlow;

/**
 * Told when an ApprovalFlowItemView is checked or unchecked, and when it was deleted (with its
 * last checked state).
 */
public interface CustomerListener {

    void onChecked(ApprovalFlow flow, boolean checked);

    void onRemoved(ApprovalFlow flow, boolean wasChecked);
}
