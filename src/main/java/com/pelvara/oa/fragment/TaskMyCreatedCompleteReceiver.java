/*
 * Reloads TaskMyCreatedCompleteListFragment from its first page whenever a broadcast on the shared
 * task action arrives.
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, TaskMyCreatedCompleteListFragment reloads them from the server.
 */
public class TaskMyCreatedCompleteReceiver extends BroadcastReceiver {

    private final TaskMyCreatedCompleteListFragment fragment;

    public TaskMyCreatedCompleteReceiver(TaskMyCreatedCompleteListFragment fragment) {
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
