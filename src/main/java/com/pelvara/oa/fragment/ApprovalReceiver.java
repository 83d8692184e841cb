/*
 * A broadcast makes MyCreatedListFragment reload through loadData(true, false), but only while the
 * fragment is attached.
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When its items change elsewhere, MyCreatedListFragment reloads them from the server.
 */
public class ApprovalReceiver extends BroadcastReceiver {

    private final MyCreatedListFragment fragment;

    public ApprovalReceiver(MyCreatedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getActivity() is null once the fragment is detached, so a broadcast arriving then is
        // dropped.
        if (fragment.getActivity() != null) {
            fragment.loadData(true, false);
        }
    }
}
