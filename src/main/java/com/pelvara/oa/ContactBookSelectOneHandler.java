package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UI-thread handler of ContactBookSelectOneActivity: any message reloads the contacts from the
 * local store and shows them.
 */
class ContactBookSelectOneHandler extends Handler {
    private final ContactBookSelectOneActivity activity;

    ContactBookSelectOneHandler(ContactBookSelectOneActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            ContactBookSelectOneActivity.reloadContactsFromDisk(activity, activity.isAdmin);
            new ContactsLoadTask(activity).execute(activity.contacts);
        }
    }
}
