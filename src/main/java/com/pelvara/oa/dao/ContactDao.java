package com.pelvara.oa.dao;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.net.CrmNet.ContactListApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.List;

/**
 * Count of the signed-in user's CRM contacts ("contact/my"). The first call of a process asks
 * the server (page by page) and blocks, so call it off the main thread; later calls answer the
 * count known, which the contact list updates through {@link #setContactSize(int)}.
 */
public class ContactDao {

    private static final int PAGE = 200;
    private static volatile int contactSize = -1;

    private ContactDao() {
    }

    public static int getContactSize() {
        if (contactSize >= 0) {
            return contactSize;
        }
        int count = 0;
        for (int offset = 0; ; offset += PAGE) {
            ContactListApi api = new ContactListApi(String.valueOf(offset), String.valueOf(PAGE));
            BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
            if (!(response instanceof ContactListApi.GetAllContactsInfoApiResponse) || response.status != 0) {
                return count;
            }
            List<ContactModel> page = ((ContactListApi.GetAllContactsInfoApiResponse) response).contactList;
            count += page.size();
            if (page.size() < PAGE) {
                break;
            }
        }
        contactSize = count;
        return count;
    }

    public static void setContactSize(int size) {
        contactSize = size;
    }

    /** Forgets the count (sign-out, company switch). */
    public static void clear() {
        contactSize = -1;
    }
}
