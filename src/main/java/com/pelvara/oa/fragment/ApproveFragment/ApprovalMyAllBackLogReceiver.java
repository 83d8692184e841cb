/*
 * A broadcast makes ApprovalMyAllBackLogListFragment reload through loadData(true, false), but
 * only while it is attached.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, ApprovalMyAllBackLogListFragment reloads them from the server.
 */
public class ApprovalMyAllBackLogReceiver extends BroadcastReceiver {

    private final ApprovalMyAllBackLogListFragment fragment;

    public ApprovalMyAllBackLogReceiver(ApprovalMyAllBackLogListFragment fragment) {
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
