/*
 * A chip's tag holds its ContactsModel. The click passes that model to onSelectChanged with false,
 * then gives the adapter selectedContacts2 and redraws the list.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ContactsModel;

/**
 * A picked contact in ContactBookCheckableActivity's strip is unpicked (chip and checkbox).
 */
class SelectedViewClickListener implements View.OnClickListener {
    private final ContactBookCheckableActivity activity;

    SelectedViewClickListener(ContactBookCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof ContactsModel)) {
            return;
        }
        activity.onSelectChanged((ContactsModel) v.getTag(), false);
        if (activity.adapter != null) {
            // The adapter is handed the activity's selection list again before redrawing, so its
            // checkboxes reflect the removal.
            activity.adapter.setmSelectedUsers(activity.selectedContacts2);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
