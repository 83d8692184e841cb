/*
 * Reloads ContactBookSelectOneActivity's contacts when its refresh broadcast arrives, passing the
 * activity's current isAdmin flag; the reload is skipped once the screen is finishing.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A local contacts refresh broadcast reloads ContactBookSelectOneActivity's list.
 */
class RefreshContactsReceiver extends BroadcastReceiver {
    private final ContactBookSelectOneActivity activity;

    RefreshContactsReceiver(ContactBookSelectOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            activity.loadContacts(activity.isAdmin);
        }
    }
}
