/*
 * Sends a tapped contact row either to the group picker or to the shared pick toggle, depending on
 * whether the row is the group entry.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;

/**
 * A row of ChatTransmitContactBookActivity: "群组" picks groups (ContactBookGroupCheckableActivity,
 * request 5000, the picks come back), a person is picked or unpicked.
 */
class TransmitContactItemClickListener implements AdapterView.OnItemClickListener {
    private final ChatTransmitContactBookActivity activity;

    TransmitContactItemClickListener(ChatTransmitContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactsModel && ContactRows.isGroupRow((ContactsModel) item)) {
            Intent intent = new Intent(activity, ContactBookGroupCheckableActivity.class);
            // A new list copied from selectedContacts2 goes along, so the group screen starts from
            // the people already picked.
            intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(activity.selectedContacts2));
            activity.startActivityForResult(intent, 5000);
            // Returning here stops the group row from also being toggled as a pick.
            return;
        }
        // Every other row goes to CheckableToggle with a null third argument, including an item
        // that is not a ContactsModel.
        CheckableToggle.toggle(activity, item, null);
    }
}
