package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it is registered for makes ActivitiesListFragment load its first page from the
 * server again.
 */
class ActivitiesReceiver extends BroadcastReceiver {
    private final ActivitiesListFragment fragment;

    ActivitiesReceiver(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() != null && fragment.adapter2 != null) {
            fragment.loadData(true, false);
        }
    }
}
