/*
 * Forwards to a group tapped in ContactBookGroupForTransmitActivity's list by handing the group's
 * full name and contact id to AppContext.transmitContact, which does the forwarding.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.model.ContactsModel;

/**
 * A group of ContactBookGroupForTransmitActivity is asked to confirm and gets the forwarded
 * message.
 */
class GroupTransmitItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookGroupForTransmitActivity activity;

    GroupTransmitItemClickListener(ContactBookGroupForTransmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not contacts do nothing.
        if (item instanceof ContactsModel) {
            ContactsModel group = (ContactsModel) item;
            AppContext.getInstance().transmitContact(activity, group.getFullname(), group.getContactId(), "1");
        }
    }
}
