/*
 * Runs off the UI thread, requesting contacts through the synchronous client with increasing
 * offsets. It stops when a page returns fewer than 200 entries or a request fails. The gathered
 * contacts are sorted with ContactListFragment.sortContacts and always posted to fragment.handler,
 * so the handler must exist before the thread starts.
 */
package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.net.CrmNet.ContactListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's CRM contacts page by page (200 a page) off the UI thread, sorts them by
 * pinyin and hands them to ContactListFragment's handler (message what 1 with the list, what 0
 * on failure).
 */
class ContactLoadThread extends Thread {
    private static final int PAGE = 200;
    private final ContactListFragment fragment;

    ContactLoadThread(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<ContactModel> all = new ArrayList<>();
        boolean ok = true;
        try {
            // offset steps by PAGE (0, 200, 400 and so on); for example, 450 contacts take three
            // requests, returning 200, 200 and 50.
            for (int offset = 0; ; offset += PAGE) {
                ContactListApi api = new ContactListApi(String.valueOf(offset), String.valueOf(PAGE));
                BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
                if (!(response instanceof ContactListApi.GetAllContactsInfoApiResponse) || response.status != 0) {
                    // A failure on the first request loads nothing, so ok is false. A failure on a
                    // later page keeps ok true and delivers the pages already gathered.
                    ok = offset > 0;
                    break;
                }
                List<ContactModel> page = ((ContactListApi.GetAllContactsInfoApiResponse) response).contactList;
                all.addAll(page);
                // A short page is the last one. With exactly 400 contacts, a third request returns
                // an empty page and ends the loop.
                if (page.size() < PAGE) {
                    break;
                }
            }
            ContactListFragment.sortContacts(all);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ok = false;
        }
        fragment.handler.obtainMessage(ok ? 1 : 0, all).sendToTarget();
    }
}
