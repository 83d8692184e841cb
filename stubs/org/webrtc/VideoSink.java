// Stand-in for org.webrtc.VideoSink of the WebRTC Android SDK: the receiver of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
