/*
 * Opens the group chat for a tapped row of ContactBookGroupActivity by passing the row's
 * ContactsModel to ChatOpener.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A group of ContactBookGroupActivity opens its group chat.
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookGroupActivity activity;

    GroupItemClickListener(ContactBookGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Taps on rows whose item is null or of any other type do nothing.
        if (item instanceof ContactsModel) {
            ChatOpener.open(activity, (ContactsModel) item);
        }
    }
}
