/*
 * Queries the device's phone-number rows on the thread that runs it and keeps one ContactsModel
 * per distinct cleaned number. It sorts them with ContactComparator and builds the section map
 * with ContactSections.build against the activity's index letters. The result is then posted to
 * the UI thread, which replaces activity.contacts, dismisses the loading dialog if it is showing
 * and passes the map to fillData.
 */
package com.pelvara.oa;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the phone's contacts with a mobile number for InvitationContactBookActivity off the UI
 * thread (one row per number, sort key = pinyin of the name), groups them into sections and shows
 * them.
 */
class LoadContactsTask implements Runnable {
    private final InvitationContactBookActivity activity;

    LoadContactsTask(InvitationContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Keyed by the cleaned number, so a repeated number keeps the first name seen for it, and
        // insertion order holds until the sort.
        Map<String, ContactsModel> byNumber = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes read below: 0 is the display name and
            // 1 is the number.
            cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // A null cursor just skips the loop and leaves an empty list, which is still sorted
            // and shown.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    continue;
                }
                // Spaces and hyphens are removed before the duplicate check, so "123-45 67" and
                // "1234567" count as one entry.
                number = number.replace(" ", "").replace("-", "");
                if (byNumber.containsKey(number)) {
                    continue;
                }
                ContactsModel model = new ContactsModel();
                model.setFullname(name);
                model.setMobile(number);
                // The cleaned number also serves as the contact id, and every row read here gets
                // status -1.
                model.setContactId(number);
                model.setStatus(-1);
                // The name's pinyin, upper-cased in the default locale, becomes the key.
                model.setKey(ScreenTextUtils.toPinyin(name).toUpperCase(Locale.getDefault()));
                byNumber.put(number, model);
            }
        } catch (RuntimeException e) {
            // A RuntimeException while querying or reading ends the loop, but the rows gathered so
            // far are still sorted and shown.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        final List<ContactsModel> contacts = new ArrayList<>(byNumber.values());
        Collections.sort(contacts, new ContactComparator());
        final HashMap<String, Object> map = ContactSections.build(contacts, activity.indexLetters);
        // The activity's list, dialog and views are changed on the UI thread, not on the loading
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen that is already finishing is left untouched.
                if (activity.isFinishing()) {
                    return;
                }
                activity.contacts.clear();
                activity.contacts.addAll(contacts);
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                activity.fillData(map);
            }
        });
    }
}
