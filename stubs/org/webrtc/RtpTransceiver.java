// Stand-in for org.webrtc.RtpTransceiver of the WebRTC Android SDK: only the type that
// PeerConnection.Observer.onTrack names; the stand-in creates none.
package org.webrtc;

public class RtpTransceiver {
    private RtpTransceiver() {
    }
}
