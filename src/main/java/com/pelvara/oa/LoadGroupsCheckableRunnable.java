/*
 * Keeps only the locally stored groups whose userIds JSON array contains the current user's id,
 * then converts them to ContactsModel rows, sorts them and builds the section map.
 * activity.contacts is replaced while holding the activity's monitor. The map then goes to
 * scrollHandler as message 0.
 */
package com.pelvara.oa;

import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.util.ContactComparator;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the groups the user belongs to for ContactBookGroupCheckableActivity (off the UI thread),
 * sorts and sections them, and shows them through the screen's handler.
 */
class LoadGroupsCheckableRunnable implements Runnable {
    private final ContactBookGroupCheckableActivity activity;

    LoadGroupsCheckableRunnable(ContactBookGroupCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GroupModel model = GroupModel.getInstance(activity);
        // This id is compared as a string with each entry of a group's userIds.
        String me = YXUser.currentUser(activity).getId();
        List<Groups> mine = new ArrayList<>();
        for (Groups group : model.queryGroups()) {
            String userIds = group.getUserIds();
            // A group with null or empty userIds cannot include the user and is skipped.
            if (userIds == null || userIds.length() == 0) {
                continue;
            }
            try {
                // For example, userIds ["7","12"] with the id "12" matches at the second entry, so
                // the group is added.
                JSONArray ids = new JSONArray(userIds);
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.getString(i).equals(me)) {
                        mine.add(group);
                        // Stopping at the first match adds a group at most once, even if the id
                        // appears more than once.
                        break;
                    }
                }
            } catch (JSONException e) {
                // A group whose userIds is not valid JSON is left out, and the loop goes on with
                // the rest.
                e.printStackTrace();
            }
        }
        List<ContactsModel> contacts = model.convertGroupsesToContactsModels(mine);
        Collections.sort(contacts, new ContactComparator());
        HashMap<String, Object> map = ContactSections.build(contacts, activity.indexLetters);
        // The lock is on the activity object, so code that also synchronizes on the activity sees
        // the list either before or after the swap.
        synchronized (activity) {
            activity.contacts.clear();
            activity.contacts.addAll(contacts);
        }
        // The message has what 0, and its obj is the section map.
        activity.scrollHandler.obtainMessage(0, map).sendToTarget();
    }
}
