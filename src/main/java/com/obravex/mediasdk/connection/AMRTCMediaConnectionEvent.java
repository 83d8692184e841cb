/*
 * Reports a connection state: peer link, answer, media negotiation, data channel and signaling
 * channel. Each is sent on its own to onRTCConnectionEvent.
 */
package com.obravex.mediasdk.connection;

/**
 * Events of a media connection, reported through AMRTCMediaConnectionEventCallback.
 */
public enum AMRTCMediaConnectionEvent {
    AMRTCMediaConnectionEventConnected,
    AMRTCMediaConnectionEventDisconnected,
    AMRTCMediaConnectionEventAnswer,
    AMRTCMediaConnectionEventMediaNegotiationSuccess,
    AMRTCMediaConnectionEventMediaNegotiationFailed,
    AMRTCMediaConnectionEventDataChannelConnected,
    AMRTCMediaConnectionEventDataChannelConnectedFailed,
    AMRTCMediaConnectionSignalingChannelStateOpen,
    AMRTCMediaConnectionSignalingChannelStateClose
}
