package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * A contact tapped on a checkable contact book screen: picked or unpicked (chip and checkbox);
 * on a single-select screen the contact is returned at once as the only pick (result 200, and
 * the screen's event key). Contacts in the excluded list (already members) are left alone.
 */
final class CheckableToggle {
    private CheckableToggle() {
    }

    static void toggle(ContactBookCheckableActivity activity, Object item, List<ContactsModel> excluded) {
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        if (excluded != null && excluded.contains(contact)) {
            return;
        }
        if (activity.isSingleSelect()) {
            activity.selectedContacts2.clear();
            activity.selectedContacts2.add(contact);
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putSerializable("selectedContacts", activity.selectedContacts2);
            data.putExtras(extras);
            if (activity.eventKey != null && activity.eventKey.length() > 0) {
                com.pelvara.oa.sdk.event.EventBus.getDefault().post(
                        new com.pelvara.oa.approval.element.event.ContactsSelectedEvent(activity.eventKey, activity.selectedContacts2));
            }
            activity.setResult(200, data);
            activity.finish();
            return;
        }
        activity.onSelectChanged(contact, !activity.selectedContacts2.contains(contact));
        if (activity.adapter != null) {
            activity.adapter.setmSelectedUsers(activity.selectedContacts2);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
