/*
 * Each chip in the strip carries its ContactsModel as the view tag. A click hands that model to
 * onSelectedChange and then redraws the list so its checkboxes match.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ContactsModel;

/**
 * A picked person in ContactBookGlobalSearchCheckableActivity's strip is unpicked (the list's
 * checkbox follows).
 */
class SelectedMemberClickListener implements View.OnClickListener {
    private final ContactBookGlobalSearchCheckableActivity activity;

    SelectedMemberClickListener(ContactBookGlobalSearchCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views without a ContactsModel tag are ignored.
        if (v.getTag() instanceof ContactsModel) {
            activity.onSelectedChange((ContactsModel) v.getTag());
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
