/*
 * Toggles a selection on a tap in SubordinateContactsActivity. A ContactsModel row goes to
 * onSelectChanged with the opposite of whether selectedContacts2 holds it. Then the scope adapter,
 * if there is one, receives the selection and redraws.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A row of SubordinateContactsActivity: the person or department is picked or unpicked.
 */
class SubordinateContactItemClickListener implements AdapterView.OnItemClickListener {
    private final SubordinateContactsActivity activity;

    SubordinateContactItemClickListener(SubordinateContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        // The new state is the inverse of membership (found through equals): a picked row is
        // unpicked and an unpicked row is picked.
        activity.onSelectChanged(contact, !activity.selectedContacts2.contains(contact));
        if (activity.scopeAdapter != null) {
            activity.scopeAdapter.setmSelectedUsers(activity.selectedContacts2);
            activity.scopeAdapter.notifyDataSetChanged();
        }
    }
}
