/*
 * Builds PhoneContact entries from the device's address book in two passes. The first reads phone
 * rows, grouping them by contact id in first-seen order. The second attaches company and title to
 * contacts already found. The finished list goes back to the UI thread for the activity's section
 * builder, unless the screen is finishing.
 */
package com.pelvara.oa;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelvara.oa.crm.model.PhoneContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts (name, numbers, company, title) for CrmImportContactsActivity off the
 * UI thread and hands them to its section builder; contacts without a number are left out.
 */
class LoadContactsRunnable implements Runnable {
    private final CrmImportContactsActivity activity;

    LoadContactsRunnable(CrmImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, PhoneContact> byId = new LinkedHashMap<>();
        ContentResolver resolver = activity.getContentResolver();
        Cursor phones = null;
        try {
            // Columns are read by index below, so they must stay in this order: 0 id, 1 name, 2
            // number.
            phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (phones != null && phones.moveToNext()) {
                String contactId = phones.getString(0);
                String name = phones.getString(1);
                String number = phones.getString(2);
                // Rows missing a name or number are skipped, so a contact with no usable number
                // never enters the map.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    continue;
                }
                PhoneContact contact = byId.get(contactId);
                if (contact == null) {
                    contact = new PhoneContact();
                    contact.mContactId = contactId;
                    // The name comes from the contact's first phone row; later rows only add
                    // numbers.
                    contact.mDisplayName = name;
                    contact.mPhoneNumber = new ArrayList<>();
                    byId.put(contactId, contact);
                }
                // Spaces and dashes are stripped, so "12 34-56" is stored as "123456".
                contact.mPhoneNumber.add(number.replace(" ", "").replace("-", ""));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even after a failure.
            if (phones != null) {
                phones.close();
            }
        }
        Cursor orgs = null;
        try {
            orgs = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Organization.COMPANY,
                            ContactsContract.CommonDataKinds.Organization.TITLE},
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
            while (orgs != null && orgs.moveToNext()) {
                PhoneContact contact = byId.get(orgs.getString(0));
                // Organization rows of contacts without a kept number are ignored. If a contact
                // has several, the last row read wins.
                if (contact != null) {
                    contact.mCompany = orgs.getString(1);
                    contact.mTitle = orgs.getString(2);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (orgs != null) {
                orgs.close();
            }
        }
        // Copied into a list in map order before leaving this thread.
        final List<PhoneContact> list = new ArrayList<>(byId.values());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    CrmImportContactsActivity.buildSections(activity, list);
                }
            }
        });
    }
}
