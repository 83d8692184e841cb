package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;

public class OutdoorPlanAssociateType extends AssociateType {

    public OutdoorPlanAssociateType() {
        super("outdoorPlan");
    }

    /**
     * Titles A and B give "关联拜访计划 - A、B"; with no data the trailing space is cut instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联拜访计划 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_outdoor_plan_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联拜访计划";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_outdoor_plan_select;
    }

    /**
     * Opens the visit plan list, editable only when editing.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        ODPlanListActivity.runActivity(context, this, isEditState);
    }
}
