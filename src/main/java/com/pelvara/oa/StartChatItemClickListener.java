/*
 * Handles a tap in ContactBookStartChatActivity's list: a ContactsModel row opens its chat through
 * ChatOpener, then the picker finishes.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A person picked on ContactBookStartChatActivity: the chat with them opens and the picker closes.
 */
class StartChatItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookStartChatActivity activity;

    StartChatItemClickListener(ContactBookStartChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a ContactsModel do nothing, and the picker stays open.
        if (item instanceof ContactsModel) {
            ChatOpener.open(activity, (ContactsModel) item);
            activity.finish();
        }
    }
}
