package com.obravex.mediasdk.connection;

import com.obravex.mediasdk.stream.AMRTCMediaStream;

/**
 * A stream call ("publish", "unPublish", "subscribe", "unSubscribe") kept until signaling is
 * stable again.
 */
class AMRTCMediaStreamAction {
    final String mediaAction;
    final AMRTCMediaStream mediaStream;

    AMRTCMediaStreamAction(String mediaAction, AMRTCMediaStream mediaStream) {
        this.mediaAction = mediaAction;
        this.mediaStream = mediaStream;
    }

    @Override
    public String toString() {
        return mediaAction + " " + (mediaStream == null ? null : mediaStream.getStreamId());
    }
}
