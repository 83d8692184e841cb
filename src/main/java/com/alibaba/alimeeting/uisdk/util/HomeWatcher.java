/*
 * Detects Home and recent-apps key presses by listening for the system's close-system-dialogs
 * broadcast and reading its reason extra. startWatch registers one receiver on the given context.
 * stopWatch unregisters it and clears the context and listener. The receiver forwards each
 * matching broadcast to whichever listener is current.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
    private InnerReceiver receiver;
    private IntentFilter filter;
    private OnHomePressedListener listener;
    private Context context;
    private boolean registered;

    public HomeWatcher() {
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * start watching
     *
     * @param context  be in
     * @param listener to callback when (short/long)pressed home button
     */
    public void startWatch(Context context, OnHomePressedListener listener) {
        // The listener is replaced on every call, but a receiver is registered only on the first
        // call after construction or stopWatch; later calls keep the original context.
        this.listener = listener;
        if (null == receiver) {
            receiver = new InnerReceiver();
            this.context = context;
            registered = true;
            this.context.registerReceiver(receiver, filter);
        }
    }

    /**
     * stop watching
     */
    public void stopWatch() {
        // The registered flag prevents unregistering twice; all references are cleared afterwards
        // so the context is no longer held.
        if (receiver != null && registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
        receiver = null;
        context = null;
        listener = null;
    }

    /**
     * home button callback interface
     */
    public interface OnHomePressedListener {
        void onHomePressed();
        void onHomeLongPressed();
    }

    /**
     * Receives the close-system-dialogs broadcast and reports home key presses to the listener.
     */
    class InnerReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            assert action != null;
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (listener != null) {
                        // Reason homekey maps to a press and recentapps to a long press;
                        // globalactions and any other reason are ignored.
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
