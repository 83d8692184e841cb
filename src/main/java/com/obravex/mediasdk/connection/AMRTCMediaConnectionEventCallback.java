/*
 * Gets connection state changes, stream changes, ringing, signaling errors, hang-ups with their
 * reason code, data-channel text and WebRTC messages carrying a refuse type.
 */
package com.obravex.mediasdk.connection;

import com.obravex.mediasdk.stream.AMRTCMediaStream;

/**
 * Receives what happens on a media connection.
 */
public interface AMRTCMediaConnectionEventCallback {
    void onRTCConnectionEvent(AMRTCMediaConnectionEvent event);

    void onStreamEvent(AMRTCMediaStreamEvent event, AMRTCMediaStream mediaStream);

    void onRing(boolean isRing);

    void onSignalError(int code, String msg);

    void onHangUp(int reason, String msg);

    void onData(String data);

    void onWebRtcMsg(int refuseType);
}
