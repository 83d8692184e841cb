/*
 * Rebuilds the activity's contacts list in place from synchronous local model searches, then
 * notifies the adapter once. The helper is cached on the activity through of(). Each kind with
 * results left after filtering adds one section row followed by its models, in the order people,
 * departments, groups.
 */
package com.pelvara.oa;

import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of ContactBookGlobalSearchActivity over the local contact book: people, and unless
 * the screen searches people only (search type 1) also departments and groups, each kind under a
 * section row (type 12). Ids in the screen's filters are left out.
 */
class SearchHelper {
    private final ContactBookGlobalSearchActivity activity;

    SearchHelper(ContactBookGlobalSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Lazily creates the helper and caches it in activity.searchHelper, so repeated searches share
     * one instance.
     */
    static SearchHelper of(ContactBookGlobalSearchActivity activity) {
        if (activity.searchHelper == null) {
            activity.searchHelper = new SearchHelper(activity);
        }
        return activity.searchHelper;
    }

    void search(String keyword) {
        // A null keyword counts as empty. After trimming, a blank keyword such as "  " hides the
        // clear button and leaves the list cleared instead of searching.
        String key = keyword == null ? "" : keyword.trim();
        activity.clearView.setVisibility(key.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        activity.contacts.clear();
        if (!TextUtils.isEmpty(key)) {
            add("联系人", UserModel.getInstance(activity).searchUserBySearchkey(key));
            if (activity.searchType != 1) {
                add("部门", OrganizationModel.getInstance(activity).searchOrgBySearchekey(key));
                add("群组", GroupModel.getInstance(activity).searchGroupBySearchkey(key));
            }
        }
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Drops models whose contact id is in activity.filters. A null or fully filtered result adds
     * nothing, so no header appears without rows under it.
     */
    private void add(String title, List<ContactsModel> found) {
        if (found == null) {
            return;
        }
        List<ContactsModel> kept = new ArrayList<>();
        for (ContactsModel model : found) {
            if (!activity.filters.contains(model.getContactId())) {
                kept.add(model);
            }
        }
        if (kept.isEmpty()) {
            return;
        }
        ContactsModel section = new ContactsModel();
        section.setType(12);
        section.setFullname(title);
        activity.contacts.add(section);
        activity.contacts.addAll(kept);
    }
}
