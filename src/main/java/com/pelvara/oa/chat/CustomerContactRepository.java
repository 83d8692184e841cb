package com.pelvara.oa.chat;

import com.pelvara.oa.dao.ContactDao;
import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.ContactListApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's CRM contacts ("contact/my"), kept in memory, to list the contacts of one
 * of the user's customers without asking the server. The first use in a process starts a fetch
 * in the background; until it is done (or when it fails) the answers are empty.
 */
public class CustomerContactRepository {

    private static final int PAGE = 200;
    private static CustomerContactRepository instance;

    private List<ContactModel> contacts = new ArrayList<ContactModel>();
    private volatile boolean fetchStarted;
    private volatile int generation;

    public static synchronized CustomerContactRepository getInstance() {
        if (instance == null) {
            instance = new CustomerContactRepository();
        }
        return instance;
    }

    private CustomerContactRepository() {
    }

    private void ensureFetched() {
        if (fetchStarted) {
            return;
        }
        fetchStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchSync();
            }
        }, "crm-contacts").start();
    }

    /** Fetches all contacts now (not on the main thread); a failure keeps the old ones. */
    public void fetchSync() {
        final int gen = generation;
        List<ContactModel> all = new ArrayList<ContactModel>();
        try {
            for (int offset = 0; ; offset += PAGE) {
                ContactListApi api = new ContactListApi(String.valueOf(offset), String.valueOf(PAGE));
                BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
                if (!(response instanceof ContactListApi.GetAllContactsInfoApiResponse) || response.status != 0) {
                    if (offset == 0) {
                        return;
                    }
                    break;
                }
                List<ContactModel> page = ((ContactListApi.GetAllContactsInfoApiResponse) response).contactList;
                all.addAll(page);
                if (page.size() < PAGE) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            AppLogger.e("CustomerContactRepository", "fetch failed: " + e);
            return;
        }
        synchronized (this) {
            if (gen == generation) {
                setContacts(all);
            }
        }
    }

    /** Replaces the contacts (e.g. with a list the contact screen just fetched). */
    public synchronized void setContacts(List<ContactModel> list) {
        contacts = list == null ? new ArrayList<ContactModel>() : new ArrayList<ContactModel>(list);
        ContactDao.setContactSize(contacts.size());
    }

    /** The contacts of a customer, with their phones (comma-separated); empty when none are known. */
    public List<ContactForOneCustomer> getContactsForCustomer(CustomerModel customer) {
        ensureFetched();
        List<ContactForOneCustomer> result = new ArrayList<ContactForOneCustomer>();
        if (customer == null) {
            return result;
        }
        List<ContactModel> snapshot;
        synchronized (this) {
            snapshot = contacts;
        }
        for (ContactModel contact : snapshot) {
            if (contact == null || contact.getCustomer() == null) {
                continue;
            }
            for (CustomerModel owner : contact.getCustomer()) {
                if (owner != null && owner.getId() == customer.getId()) {
                    ContactForOneCustomer item = new ContactForOneCustomer();
                    item.setId(contact.getId());
                    item.setName(contact.getName());
                    item.setPhones(contact.getPhone());
                    item.setTitle(contact.getTitle());
                    item.setCustomer(customer.getName());
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    /** Forgets the contacts (sign-out, company switch). */
    public synchronized void clear() {
        contacts = new ArrayList<ContactModel>();
        fetchStarted = false;
        generation++;
        ContactDao.clear();
    }
}
