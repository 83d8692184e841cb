// Stand-in for org.webrtc.AudioSource of the WebRTC Android SDK: a microphone source that records
// nothing.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
