package com.obravex.mediasdk.transport;

/**
 * States of a signaling transport: new, socket open, registered with the media server, register
 * failed, closed.
 */
public enum AMRTCMediaTransportState {
    kAMRTCMediaTransportStateNew,
    kAMRTCMediaTransportStateOpen,
    kAMRTCMediaTransportStateRegistered,
    kAMRTCMediaTransportStateRegisteredFailed,
    kAMRTCMediaTransportStateClose
}
