// Stand-in for org.webrtc.VideoSource of the WebRTC Android SDK: a camera or screen source that
// captures nothing.
package org.webrtc;

public class VideoSource {
    VideoSource() {
    }

    public void dispose() {
    }
}
