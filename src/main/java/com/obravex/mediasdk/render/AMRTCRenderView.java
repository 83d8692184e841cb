package com.obravex.mediasdk.render;

import org.webrtc.VideoSink;

/**
 * A view that shows the frames of a video track.
 */
public interface AMRTCRenderView extends VideoSink {
    /**
     * Holds the last frame until frames come again, e.g. while the camera is switched.
     */
    void pauseVideo();

    /**
     * Shows every frame again after pauseVideo, at the full frame rate.
     */
    void disableFpsReduction();

    void setMirror(boolean mirror);

    boolean isReleased();

    void release();
}
