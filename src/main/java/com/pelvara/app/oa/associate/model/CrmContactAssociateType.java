/*
 * Related-contact kind, stored under the name "crm_contact". It joins the selected titles into its
 * detail title, and a tap opens the contact picker in edit state or the chosen contacts otherwise.
 * The picker receives this object, including its extra public fields.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContactsActivity;

public class CrmContactAssociateType extends AssociateType {
    /**
     * This int field hides the inherited String type. Through a CrmContactAssociateType reference,
     * type gives this int, while base-class code and AssociateProcessor's map key use the
     * inherited name.
     */
    public int type = 1;
    public long customerId = -1;
    public int selectMode = 1001;

    public CrmContactAssociateType() {
        super("crm_contact");
    }

    /**
     * Cuts the last character as the separator, so with an empty list the label loses its trailing
     * space instead.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder("关联联系人 - ");
        for (AssociateData data : getData())
            builder.append(data.title).append(SPIT);
        builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        return builder.toString();
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联联系人";
    }

    /**
     * Uses the same drawable as getDetailResId.
     */
    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean isEditState) {
        if (isEditState) {
            SelectContactActivity.runActivity(context, this);
        } else
            ShowSelectedContactsActivity.runActivity(context, this);
    }
}
