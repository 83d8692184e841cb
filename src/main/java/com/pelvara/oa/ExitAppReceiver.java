/*
 * Holds one RootActivity and finishes it on any broadcast it receives; the intent's action is not
 * checked, so only the filter used at registration decides which broadcasts close it.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its RootActivity on the exit-all broadcast com.pelvara.oa.action.exitapp.
 */
public class ExitAppReceiver extends BroadcastReceiver {

    private final RootActivity activity;

    public ExitAppReceiver(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
