package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Contacts refresh broadcasts on ContactBookDefaultActivity: the admin view change re-checks the
 * admin mark (which reloads when it changed); a plain refresh reloads the list.
 */
class DefaultRefreshReceiver extends BroadcastReceiver {
    private final ContactBookDefaultActivity activity;

    DefaultRefreshReceiver(ContactBookDefaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        if ("com.pelvara.oa.action.refreshcontactsadminview".equals(intent.getAction())) {
            activity.updateAdminIcon();
        } else {
            activity.refreshContacts();
        }
    }
}
