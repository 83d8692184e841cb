package com.obravex.mediasdk.render;

/**
 * Events of a video view.
 */
public interface AMRTCRenderEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
}
