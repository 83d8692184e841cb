// Stand-in for org.webrtc.RtpReceiver of the WebRTC Android SDK: the receiving end of a remote
// track, handed to PeerConnection.Observer.onAddTrack.
package org.webrtc;

public class RtpReceiver {
    RtpReceiver() {
    }
}
