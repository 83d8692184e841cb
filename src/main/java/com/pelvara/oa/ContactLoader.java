/*
 * Meant to run on a worker thread. Pages are fetched synchronously one after another, filtered
 * against the screen's initialIds and sorted once, and only then is a single UI-thread runnable
 * posted. That runnable replaces the shown list, so the screen's contact list and adapter are
 * touched only from the UI thread.
 */
package com.pelvara.oa;

import com.pelvara.oa.fragment.CRMFragment.ContactListFragment;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.net.CrmNet.ContactListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's CRM contacts for SelectContactActivity off the UI thread (pages of 200), leaves
 * out those already linked to the customer, sorts them by pinyin and shows them.
 */
class ContactLoader implements Runnable {
    private static final int PAGE = 200;
    private final SelectContactActivity activity;

    ContactLoader(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List<ContactModel> all = new ArrayList<>();
        try {
            // Paging stops on a short page. With 450 contacts, offsets 0, 200 and 400 return 200,
            // 200 and 50 rows, and the 50-row page ends the loop. A failed or unexpected reply
            // also ends the loop and keeps what was gathered so far.
            for (int offset = 0; ; offset += PAGE) {
                BasicResponse response = new PelvaraSyncRestClient().executeSync(
                        new ContactListApi(String.valueOf(offset), String.valueOf(PAGE)));
                if (!(response instanceof ContactListApi.GetAllContactsInfoApiResponse) || !ApiResults.ok(response)) {
                    break;
                }
                List<ContactModel> page = ((ContactListApi.GetAllContactsInfoApiResponse) response).contactList;
                for (ContactModel contact : page) {
                    if (!linked(contact.getId())) {
                        all.add(contact);
                    }
                }
                if (page.size() < PAGE) {
                    break;
                }
            }
            ContactListFragment.sortContacts(all);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The runnable is posted even after a failure, so loading is dismissed and the list
        // replaced unless the screen is already finishing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissLoading();
                activity.contacts.clear();
                activity.contacts.addAll(all);
                activity.adapter.updatelistview(activity.contacts);
            }
        });
    }

    /**
     * Scans initialIds linearly for each contact; when initialIds is null, no contact is left out.
     */
    private boolean linked(long id) {
        if (activity.initialIds != null) {
            for (long linkedId : activity.initialIds) {
                if (linkedId == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
