/*
 * On each broadcast it receives, the receiver marks the one-choice picker as needing a refresh and
 * sends an empty message to a new ContactsHandler. The handler reloads the list only if the flag
 * is still set.
 */
package com.pelvara.oa.approval.element.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the local directory changes, the one-choice picker reloads its list.
 */
public class RefreshReceiver extends BroadcastReceiver {

    private final ContactDepSingleActivity activity;

    public RefreshReceiver(ContactDepSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContactDepSingleActivity.markNeedRefresh(activity);
        new ContactsHandler(activity).sendEmptyMessage(0);
    }
}
