package com.obravex.mediasdk.connection;

/**
 * Client mode sends the local stream in the session description; server mode leaves it to the
 * media server.
 */
public enum AMRTCMediaConnectionMode {
    AMRTCMediaConnectionModeClient,
    AMRTCMediaConnectionModeServer
}
