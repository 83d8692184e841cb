package com.obravex.mediasdk.transport;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives the transport's messages that carry no topic, and its state.
 */
public interface AMRTCMediaTransportAppCallback {
    void OnReceiveAppMessage(JSONObject message);

    void onReconnectedFailed();

    void onConnectState(AMRTCMediaTransportState state);
}
