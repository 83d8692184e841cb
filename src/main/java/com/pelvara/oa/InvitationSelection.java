package com.pelvara.oa;

import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;

/**
 * Picking and unpicking a contact on InvitationContactBookActivity: the adapter's checked list
 * and the screen's strip of picked contacts change together. Contacts that already joined
 * (status 1) cannot be picked.
 */
final class InvitationSelection {
    private InvitationSelection() {
    }

    static void toggle(InvitationContactBookActivity activity, ContactsModel contact) {
        set(activity, contact, !activity.selectedContacts.contains(contact));
    }

    static void set(InvitationContactBookActivity activity, ContactsModel contact, boolean selected) {
        if (selected && contact.getStatus() == 1) {
            return;
        }
        if (activity.adapter != null) {
            ArrayList<ContactsModel> checked = activity.adapter.getmSelectedUsers();
            if (selected && !checked.contains(contact)) {
                checked.add(contact);
            } else if (!selected) {
                checked.remove(contact);
            }
            activity.adapter.notifyDataSetChanged();
        }
        activity.onSelectChanged(contact, selected);
    }
}
