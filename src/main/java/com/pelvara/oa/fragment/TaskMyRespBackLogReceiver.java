/*
 * Reloads TaskMyRespBackLogListFragment from its first page whenever a broadcast on the shared
 * task action arrives.
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, TaskMyRespBackLogListFragment reloads them from the server.
 */
public class TaskMyRespBackLogReceiver extends BroadcastReceiver {

    private final TaskMyRespBackLogListFragment fragment;

    public TaskMyRespBackLogReceiver(TaskMyRespBackLogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped when the fragment has no activity; loadData(true, false) asks for a reset rather
        // than the next page.
        if (fragment.getActivity() != null) {
            fragment.loadData(true, false);
        }
    }
}
