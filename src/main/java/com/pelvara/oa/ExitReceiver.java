/*
 * Holds one BaseActivity and finishes it on any broadcast it receives; no action is checked, so
 * the registration filter alone decides which broadcasts close it.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its BaseActivity on the exit-all broadcast com.pelvara.oa.action.exitapp.
 */
public class ExitReceiver extends BroadcastReceiver {

    private final BaseActivity activity;

    public ExitReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
