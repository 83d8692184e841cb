// Stand-in for org.webrtc.RendererCommon of the WebRTC Android SDK: the scaling types of a video
// renderer.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}
