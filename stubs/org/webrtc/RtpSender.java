// Stand-in for org.webrtc.RtpSender of the WebRTC Android SDK: holds the track it sends and its
// encodings; no packets are sent.
package org.webrtc;

public class RtpSender {
    private MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters();

    RtpSender(MediaStreamTrack track, long ssrc) {
        this.track = track;
        parameters.encodings.add(new RtpParameters.Encoding(ssrc));
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        MediaStreamTrack old = this.track;
        this.track = track;
        if (takeOwnership && old != null && old != track) {
            old.dispose();
        }
        return true;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        if (parameters == null) {
            return false;
        }
        this.parameters = parameters;
        return true;
    }
}
