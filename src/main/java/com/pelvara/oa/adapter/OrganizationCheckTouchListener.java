/*
 * Acts only on finger-up. It converts the organization to a ContactsModel and flips that contact's
 * presence in mSelectedContactsModels. If a listener is set, it then passes the checkbox, item and
 * type to mOnSelectedChangeListener.
 */
package com.pelvara.oa.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;

/**
 * A tap on an organization's checkbox toggles the organization (kept in its contact form) and
 * hands the tap to the picker, which sets the box.
 */
public class OrganizationCheckTouchListener implements View.OnTouchListener {

    private final SubDepCheckAbleAdatpter adapter;
    private final Organization organization;
    private final Object item;
    private final int itemType;

    public OrganizationCheckTouchListener(SubDepCheckAbleAdatpter adapter, Organization organization,
            Object item, int itemType) {
        this.adapter = adapter;
        this.organization = organization;
        this.item = item;
        this.itemType = itemType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The selection holds contact models, so the organization is converted on every tap.
            // Removal therefore works only if ContactsModel equality matches two conversions of
            // the same organization.
            ContactsModel contact = OrganizationModel.getInstance(adapter.mContext).convertOrgToCantact(organization);
            // remove returns false when the contact was absent, so this one call both unselects
            // and tells when the contact must be added.
            if (!adapter.mSelectedContactsModels.remove(contact)) {
                adapter.mSelectedContactsModels.add(contact);
            }
            if (adapter.mOnSelectedChangeListener != null) {
                adapter.mOnSelectedChangeListener.onItemChecked((CheckBox) v, item, itemType);
            }
        }
        // Returning true consumes every touch event, so the checkbox never toggles itself and its
        // checked state is left to the listener.
        return true;
    }
}
