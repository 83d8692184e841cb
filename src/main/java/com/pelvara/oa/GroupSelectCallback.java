package com.pelvara.oa;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * ContactBookGroupActivity only lists groups; a selection hands back nothing but closes no
 * screen either, so it is just remembered for the title bar count.
 */
class GroupSelectCallback implements BaseContactBookActivity.SelectCallback {
    private final ContactBookGroupActivity activity;

    GroupSelectCallback(ContactBookGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectChanged(List<ContactsModel> selected) {
        if (selected != null && !selected.isEmpty()) {
            activity.setRightText(String.valueOf(selected.size()));
        } else {
            activity.setRightText("");
        }
    }
}
