/*
 * Answers every broadcast it receives, whatever its action, by posting one event on the default
 * EventBus. The event carries whether NetworkUtils reports a network at that moment.
 */
package com.pelvara.lib.sdk.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.lib.sdk.listener.receiver.event.OnConnectivityChangeEvent;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * Turns connectivity broadcasts into OnConnectivityChangeEvent; App.init registers it.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read from the context each time, not from the intent.
        EventBus.getDefault().post(new OnConnectivityChangeEvent(NetworkUtils.isNetworkAvailable(context)));
    }
}
