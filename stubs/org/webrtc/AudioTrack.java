// Stand-in for org.webrtc.AudioTrack of the WebRTC Android SDK: an audio track without samples.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
