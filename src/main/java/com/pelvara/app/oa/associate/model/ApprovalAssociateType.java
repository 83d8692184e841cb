package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;

public class ApprovalAssociateType extends AssociateType {

    public ApprovalAssociateType() {
        super("approval");
    }

    /**
     * Titles A and B give "关联审批 - A、B"; with no data the trailing space is cut instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联审批 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_approval_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联审批";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_approval_select;
    }

    /**
     * Opens the approval list in selection mode when editing, otherwise the linked approvals.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        ApprovalAssociateSelectActivity.runActivity(context, this, isEditState);
    }
}
