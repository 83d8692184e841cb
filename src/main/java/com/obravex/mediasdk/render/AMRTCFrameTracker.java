/*
 * Tracks frames on behalf of the render views. onFrame drops frames while paused and fires
 * onFirstFrameRendered once after each init. It fires onFrameResolutionChanged whenever the
 * rotated size or rotation differs from the previous frame's. The events are read into a local
 * once per frame, so a release running at the same time cannot null them halfway through a call.
 */
package com.obravex.mediasdk.render;

import org.webrtc.VideoFrame;

/**
 * The frame bookkeeping shared by the video views: pause state, first frame and size changes.
 */
class AMRTCFrameTracker {
    private AMRTCRenderEvents mEvents;
    private boolean mFirstFrameRendered;
    private boolean mPaused;
    private int mWidth;
    private int mHeight;
    private int mRotation;

    /**
     * Resets the first-frame flag and the size so a reused view reports again. The pause flag is
     * kept, so a view paused before init stays paused.
     */
    void init(AMRTCRenderEvents events) {
        mEvents = events;
        mFirstFrameRendered = false;
        mWidth = 0;
        mHeight = 0;
        mRotation = 0;
    }

    void setPaused(boolean paused) {
        mPaused = paused;
    }

    /**
     * False while paused: the frame is dropped.
     */
    boolean onFrame(VideoFrame frame) {
        if (mPaused || frame == null) {
            return false;
        }
        AMRTCRenderEvents events = mEvents;
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        // Starting from 0x0, a real first frame always differs. For example, a 640x480 buffer at
        // rotation 90 is reported once as 480x640, and after that only on a change.
        if (frame.getRotatedWidth() != mWidth || frame.getRotatedHeight() != mHeight || frame.getRotation() != mRotation) {
            mWidth = frame.getRotatedWidth();
            mHeight = frame.getRotatedHeight();
            mRotation = frame.getRotation();
            if (events != null) {
                events.onFrameResolutionChanged(mWidth, mHeight, mRotation);
            }
        }
        return true;
    }

    void release() {
        mEvents = null;
    }
}
