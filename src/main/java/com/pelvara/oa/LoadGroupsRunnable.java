package com.pelvara.oa;

import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.util.ContactComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the groups the user belongs to from the local store for ContactBookGroupActivity (off the
 * UI thread), sorts and sections them, and hands them to the screen's handler.
 */
class LoadGroupsRunnable implements Runnable {
    private final ContactBookGroupActivity activity;
    private final boolean offLineFirst;

    LoadGroupsRunnable(ContactBookGroupActivity activity, boolean offLineFirst) {
        this.activity = activity;
        this.offLineFirst = offLineFirst;
    }

    @Override
    public void run() {
        GroupModel model = GroupModel.getInstance(activity);
        List<Groups> groups = activity.filterUserGroups(model.queryGroups());
        List<ContactsModel> contacts = model.convertGroupsesToContactsModels(groups);
        Collections.sort(contacts, new ContactComparator());
        HashMap<String, Object> map = ContactSections.build(contacts, activity.indexLetters);
        synchronized (activity) {
            activity.contacts.clear();
            activity.contacts.addAll(contacts);
        }
        activity.handler.obtainMessage(0, map).sendToTarget();
    }
}
