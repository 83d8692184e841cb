/*
 * Receives broadcasts for one TaskMyRespCompleteListFragment and, whenever the fragment is still
 * attached to an activity, calls its loadData(true, false).
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, TaskMyRespCompleteListFragment reloads them from the server.
 */
public class TaskMyRespCompleteReceiver extends BroadcastReceiver {

    private final TaskMyRespCompleteListFragment fragment;

    public TaskMyRespCompleteReceiver(TaskMyRespCompleteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A detached fragment has no activity, so the broadcast is dropped instead of starting a
        // load without a context.
        if (fragment.getActivity() != null) {
            fragment.loadData(true, false);
        }
    }
}
