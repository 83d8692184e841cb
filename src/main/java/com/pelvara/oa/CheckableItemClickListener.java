/*
 * Handles taps on group rows by updating the selectedContacts2 list of
 * ContactBookGroupCheckableActivity, either as a single pick or as one more change to a multiple
 * pick.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;

/**
 * A group row of ContactBookGroupCheckableActivity is picked or unpicked (single-select returns
 * it at once, as the confirm button does).
 */
class CheckableItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookGroupCheckableActivity activity;

    CheckableItemClickListener(ContactBookGroupCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a ContactsModel are ignored.
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel group = (ContactsModel) item;
        // select is worked out before anything changes: it is true when the group is not picked
        // yet.
        boolean select = !activity.selectedContacts2.contains(group);
        // Single-select replaces the whole pick with this group. It then calls the activity's
        // onClick with the confirm button, or with the tapped row if that button is not found, so
        // the usual confirm path returns it.
        if (activity.isSingleSelect()) {
            activity.selectedContacts2.clear();
            activity.selectedContacts2.add(group);
            View confirm = activity.findViewById(R.id.btn_contactbook_multiple_select_confirm);
            activity.onClick(confirm != null ? confirm : view);
            return;
        }
        // In multi-select the adapter gets the updated list and redraws so the row checks follow,
        // then notifySelectChanged refreshes the count.
        activity.onSelectChanged(group, select);
        if (activity.adapter != null) {
            activity.adapter.setmSelectedUsers(activity.selectedContacts2);
            activity.adapter.notifyDataSetChanged();
        }
        activity.notifySelectChanged();
    }
}
