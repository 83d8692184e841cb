/*
 * Offers a long-pressed contact row of ContactBookDefaultActivity for saving to the phone's
 * contacts through the activity's popup. Rows that are not a ContactsModel, or whose type is 3,
 * are passed over.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A long press on a person of ContactBookDefaultActivity offers to save them to the phone's
 * contacts.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ContactBookDefaultActivity activity;

    ItemLongClickListener(ContactBookDefaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Returning true consumes the press, so no click follows. Returning false leaves the press
        // unconsumed for rows that get no popup.
        if (item instanceof ContactsModel && ((ContactsModel) item).getType() != 3) {
            ContactBookDefaultActivity.showContactPopup(activity, view, (ContactsModel) item);
            return true;
        }
        return false;
    }
}
