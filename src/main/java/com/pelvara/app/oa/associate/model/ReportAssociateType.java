/*
 * Association type "report". It supplies the report icons and titles, and opens the report picker
 * when clicked, passing itself so the picker can fill in its data.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.ReportSelectActivity;

public class ReportAssociateType extends AssociateType {

    public ReportAssociateType() {
        super("report");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_report_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_report_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联汇报";
    }

    @Override
    public String getDetailTitle() {
        // For items "A" and "B", the builder holds "关联汇报 - A、B、", and the trim below gives "关联汇报 -
        // A、B".
        StringBuilder builder = new StringBuilder("关联汇报").append(" - ");
        for (AssociateData item : getData()) {
            builder.append(item.title).append("、");
        }
        // Drops the last character, which is the trailing "、" after the final title. With no data,
        // it instead drops the space, leaving "关联汇报 -".
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean from) {
        ReportSelectActivity.runActivity(context, this, from);
    }
}
