/*
 * A broadcast makes ApprovalMyCreatedBackLogListFragment reload through loadData(true, false), but
 * only while the fragment is attached.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, ApprovalMyCreatedBackLogListFragment reloads them from the server.
 */
public class ApprovalMyCreatedBackLogReceiver extends BroadcastReceiver {

    private final ApprovalMyCreatedBackLogListFragment fragment;

    public ApprovalMyCreatedBackLogReceiver(ApprovalMyCreatedBackLogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getActivity() is null after the fragment detaches, so a broadcast arriving then is
        // ignored instead of reloading a fragment with no screen.
        if (fragment.getActivity() != null) {
            fragment.loadData(true, false);
        }
    }
}
