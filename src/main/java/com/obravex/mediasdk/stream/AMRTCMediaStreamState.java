package com.obravex.mediasdk.stream;

/**
 * Outcome of creating a local stream.
 */
public enum AMRTCMediaStreamState {
    AMRTCMediaStreamStateCreateSuccess,
    AMRTCMediaStreamStateCreateFailed
}
