/*
 * Kind stored under the name "llycrm", with the same title joining as the other kinds. It uses one
 * drawable for both the detail and select icons. A tap opens SelectCRMActivity in edit state and
 * ShowSelectedCRMActivity otherwise, passing this object.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectCRMActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedCRMActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;

public class LLYCRMAssociateType extends AssociateType {
    /**
     * Public and not read within this class.
     */
    public PoiData poiData;

    public LLYCRMAssociateType() {
        super("llycrm");
    }

    /**
     * Cuts the last character as the separator, so with an empty list the label loses its trailing
     * space instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("霖珑云CRM - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        builder= new StringBuilder(builder.substring(0, builder.length() - 1));
        return builder.toString();
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_crm_select;
    }

    @Override
    public String getSelectTitle() {
        return "霖珑云科CRM";
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_crm_select;
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        if (isEditState) {
            SelectCRMActivity.runActivity(context, this);
        } else
            ShowSelectedCRMActivity.runActivity(context, this);
    }

}
