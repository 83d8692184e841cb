package com.pelvara.lib.sdk.listener.receiver.event;

/**
 * Posted on the EventBus when the network connection comes or goes.
 */
public class OnConnectivityChangeEvent {

    public final boolean isConnected;

    public OnConnectivityChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
