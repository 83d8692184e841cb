package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.pelvara.oa.action.refreshcontactsLOCAL" on ContactBookCheckableActivity: the contacts are
 * read again from the local store and shown (the selection stays).
 */
class CheckableRefreshReceiver extends BroadcastReceiver {
    private final ContactBookCheckableActivity activity;

    CheckableRefreshReceiver(ContactBookCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        activity.reloadContacts(activity.isAdmin);
        new ContactsLoadTask(activity).execute(activity.contacts);
    }
}
