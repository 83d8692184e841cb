/*
 * Lists the events a media connection raises for one stream: remote streams added, removed,
 * subscribed, unsubscribed, received or not received, and the network grade and weak-network
 * reports.
 */
package com.obravex.mediasdk.connection;

/**
 * Events of a single stream of a media connection.
 */
public enum AMRTCMediaStreamEvent {
    AMRTCMediaConnectionEventRemoteStreamAdded,
    AMRTCMediaConnectionEventRemoteStreamRemoved,
    AMRTCMediaConnectionEventRemoteStreamSubscribed,
    AMRTCMediaConnectionEventRemoteStreamUnSubscribed,
    AMRTCMediaConnectionEventRemoteStreamReceive,
    AMRTCMediaConnectionEventRemoteStreamNotReceive,
    AMRTCMediaConnectionEventNetGrade,
    AMRTCMediaConnectionEventNetWeak
}
