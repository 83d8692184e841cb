/*
 * A broadcast makes ApprovalMyRespBackLogListFragment reload through loadData(true, false), but
 * only while it is attached.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, ApprovalMyRespBackLogListFragment reloads them from the server.
 */
public class ApprovalMyRespBackLogReceiver extends BroadcastReceiver {

    private final ApprovalMyRespBackLogListFragment fragment;

    public ApprovalMyRespBackLogReceiver(ApprovalMyRespBackLogListFragment fragment) {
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
