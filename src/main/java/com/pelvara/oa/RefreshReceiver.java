/*
 * Reloads ContactBookGroupActivity's groups when a refresh broadcast arrives, unless the screen is
 * finishing.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.pelvara.oa.action.refreshcontactsLOCAL" on ContactBookGroupActivity: the groups load again.
 */
class RefreshReceiver extends BroadcastReceiver {
    private final ContactBookGroupActivity activity;

    RefreshReceiver(ContactBookGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            // A new thread is started for each broadcast, which keeps the group load off the main
            // thread that onReceive runs on.
            new Thread(new LoadGroupsRunnable(activity, false)).start();
        }
    }
}
