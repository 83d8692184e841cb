// Stand-in for org.webrtc.RtpReceiver of the WebRTC Android SDK: the receiving end of a track.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
