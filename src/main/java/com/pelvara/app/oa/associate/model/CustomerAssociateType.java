/*
 * Related-customer kind, stored under the name "customer". It joins the selected titles into its
 * detail title, and a tap opens the customer picker in edit state or the chosen customers
 * otherwise. It also carries a needContact flag and a PoiData on the object handed to those
 * activities.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedCustomersActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.statistic.PelvaraAgent;

public class CustomerAssociateType extends AssociateType {
    /**
     * Defaults to false and is read through isNeedContact.
     */
    public boolean needContact = false;
    public PoiData poiData;

    public CustomerAssociateType() {
        super("customer");
    }

    /**
     * Cuts the last character as the separator: titles "A" and "B" give the label plus "A、B"; with
     * no items, the label's space is cut.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联客户 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        return builder.toString();
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_customer_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联客户";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_customer_select;
    }

    /**
     * Two tracking ids are recorded only when the caller is ScheduleCreateActivity.
     */
    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        if (isEditState) {
            if(context instanceof ScheduleCreateActivity){
                PelvaraAgent.trackEvent("M10098");
                PelvaraAgent.trackEvent("M10300");
            }
            SelectCustomerActivity.runActivity(context, this);
        } else
            ShowSelectedCustomersActivity.runActivity(context, this);
    }

    public void setNeedContact(boolean needContact) {
        this.needContact = needContact;
    }

    public boolean isNeedContact() {
        return needContact;
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

}
