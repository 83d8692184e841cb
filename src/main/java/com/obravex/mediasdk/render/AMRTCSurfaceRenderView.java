/*
 * A SurfaceView that meets the render view contract by delegating frame bookkeeping to its
 * AMRTCFrameTracker. init stores the shared EGL context and the events and clears the released
 * flag. onFrame passes each frame to the tracker and posts a redraw only for frames the tracker
 * accepts. pauseVideo and disableFpsReduction set and clear the tracker's pause flag, and release
 * drops both references, so init must run again before the view is reused.
 */
package com.obravex.mediasdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * Video view on a SurfaceView.
 */
public class AMRTCSurfaceRenderView extends SurfaceView implements AMRTCRenderView {

    private final AMRTCFrameTracker mFrameTracker = new AMRTCFrameTracker();
    private EglBase.Context mSharedContext;
    private RendererCommon.ScalingType mScalingTypeMatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererCommon.ScalingType mScalingTypeMismatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mMirror;
    /**
     * Volatile because onFrame may run on a different thread than release, and it must see the
     * flag at once.
     */
    private volatile boolean mReleased;

    public AMRTCSurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, AMRTCRenderEvents rendererEvents) {
        mSharedContext = sharedContext;
        mFrameTracker.init(rendererEvents);
        mReleased = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        setScalingType(scalingType, scalingType);
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        mScalingTypeMatchOrientation = scalingTypeMatchOrientation;
        mScalingTypeMismatchOrientation = scalingTypeMismatchOrientation;
        requestLayout();
    }

    @Override
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        // Mirroring flips the whole view horizontally with a scale of -1 instead of changing the
        // frames.
        setScaleX(mirror ? -1f : 1f);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // The released check comes first, so a frame arriving after release never reaches the
        // tracker and fires no events.
        if (!mReleased && mFrameTracker.onFrame(frame)) {
            postInvalidate();
        }
    }

    @Override
    public void pauseVideo() {
        mFrameTracker.setPaused(true);
    }

    @Override
    public void disableFpsReduction() {
        mFrameTracker.setPaused(false);
    }

    @Override
    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public void release() {
        // Set before the references are dropped, so a frame racing with release is turned away by
        // onFrame.
        mReleased = true;
        mSharedContext = null;
        mFrameTracker.release();
    }
}
