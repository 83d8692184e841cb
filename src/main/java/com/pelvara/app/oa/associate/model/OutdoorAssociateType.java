/*
 * Related-outdoor kind, stored under the name "outdoor". It joins the selected titles into its
 * detail title. A tap opens the outdoor list activity in edit state and the chosen records
 * otherwise.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAssociateOutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ShowSelectedOutdoorActivity;

public class OutdoorAssociateType extends AssociateType {

    public OutdoorAssociateType() {
        super("outdoor");
    }

    /**
     * Cuts the last character as the separator: titles "A" and "B" give the label plus "A、B"; with
     * no items, the label's space is cut.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联外勤 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append(SPIT);
        }
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        return builder.toString();
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_outdoor_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联外勤";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_outdoor_select;
    }

    /**
     * In the edit branch isEditState is always true, so the list activity always receives true.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        if (isEditState) {
            ODAssociateOutdoorListActivity.runActivity(context, this, isEditState);
        } else {
            ShowSelectedOutdoorActivity.runActivity(context, this);
        }
    }
}
