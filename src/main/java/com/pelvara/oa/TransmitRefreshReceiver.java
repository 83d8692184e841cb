/*
 * Ignores the broadcast's content, so any intent delivered to this receiver triggers a reload.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A contacts refresh broadcast reloads ContactBookTransmitActivity's list.
 */
class TransmitRefreshReceiver extends BroadcastReceiver {
    private final ContactBookTransmitActivity activity;

    TransmitRefreshReceiver(ContactBookTransmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipping the reload while the activity is finishing avoids refilling a list that is
        // about to go away.
        if (!activity.isFinishing()) {
            ContactBookTransmitActivity.reloadContacts(activity);
        }
    }
}
