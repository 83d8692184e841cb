/*
 * Bridges the selection callback of BaseContactBookActivity to ContactBookGroupCheckableActivity.
 * On each selection change the confirm count is recomputed, and the list passed in is not read.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * The picked groups of ContactBookGroupCheckableActivity changed: the confirm count follows.
 */
class CheckableSelectCallback implements BaseContactBookActivity.SelectCallback {
    private final ContactBookGroupCheckableActivity activity;

    CheckableSelectCallback(ContactBookGroupCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectChanged(List<ContactsModel> selected) {
        activity.updateSelectedCount();
    }
}
