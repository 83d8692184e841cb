/*
 * Related-contract kind, stored under the name "contract". Its detail title joins the selected
 * titles after a fixed label. A tap opens the contract picker in edit state, and the list of
 * chosen contracts otherwise.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectContractsActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContractsActivity;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ContractAssociateType extends AssociateType {

    public ContractAssociateType() {
        super("contract");
    }

    /**
     * Cuts the last character to remove the trailing separator: titles "A" and "B" give the label
     * plus "A、B". With no items, the label's own trailing space is cut instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联合同 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        return builder.toString();
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_contract_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联合同";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_contract_select;
    }

    /**
     * The tracking call fires only when the caller is ScheduleCreateActivity.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        if (isEditState) {
            if (context instanceof ScheduleCreateActivity)
                PelvaraAgent.trackEvent("M10536");
            SelectContractsActivity.runActivity(context, this);
        } else
            ShowSelectedContractsActivity.runActivity(context, this);
    }
}
