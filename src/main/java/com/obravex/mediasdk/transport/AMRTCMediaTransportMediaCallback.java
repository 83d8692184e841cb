package com.obravex.mediasdk.transport;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives the transport's "media" messages, its session id and its state.
 */
public interface AMRTCMediaTransportMediaCallback {
    void onReceiveMediaMessage(JSONObject message);

    void onMediaSid(String sid);

    void onRegisterFailed(JSONObject error);

    void onReconnectedFailed();

    void onConnectState(AMRTCMediaTransportState state);
}
