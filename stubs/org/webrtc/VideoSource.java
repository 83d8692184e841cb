// Stand-in for org.webrtc.VideoSource of the WebRTC Android SDK: a camera or screen source that
// captures nothing.
package org.webrtc;

public class VideoSource {
    private final boolean screencast;

    VideoSource(boolean screencast) {
        this.screencast = screencast;
    }

    public boolean isScreencast() {
        return screencast;
    }

    public void dispose() {
    }
}
