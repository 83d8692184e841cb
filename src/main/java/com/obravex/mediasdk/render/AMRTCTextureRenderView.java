/*
 * Follows the same frame path as the SurfaceView variant, but on a TextureView. init keeps the
 * caller's AMRTCEglBase wrapper and the events. onFrame passes frames through the tracker and
 * posts an invalidate for accepted ones, and the two pause methods set and clear the tracker's
 * pause flag. release only drops the reference to the wrapper; releasing its EGL context is left
 * to whoever calls AMRTCEglBase.release.
 */
package com.obravex.mediasdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * Video view on a TextureView, so it can be moved, scaled and overlapped like any other view.
 */
public class AMRTCTextureRenderView extends TextureView implements AMRTCRenderView {

    private final AMRTCFrameTracker mFrameTracker = new AMRTCFrameTracker();
    /**
     * Given once at construction and kept for the view's whole life; neither init nor release
     * resets it.
     */
    private final String mEglContextName;
    private AMRTCEglBase mEglBase;
    private RendererCommon.ScalingType mScalingTypeMatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererCommon.ScalingType mScalingTypeMismatchOrientation = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mMirror;
    /**
     * Volatile because frames may arrive on another thread than the one calling release.
     */
    private volatile boolean mReleased;

    public AMRTCTextureRenderView(Context context, AttributeSet attrs, int defStyle, String eglContextName) {
        super(context, attrs, defStyle);
        mEglContextName = eglContextName;
    }

    public void init(AMRTCEglBase eglBase, AMRTCRenderEvents rendererEvents) {
        mEglBase = eglBase;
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
        // A negative horizontal scale mirrors the drawn view, so a preview reads like a mirror
        // image.
        setScaleX(mirror ? -1f : 1f);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames the tracker drops while paused cause no redraw, so the view keeps showing its
        // last frame, as pauseVideo requires.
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
        // The flag is set before the references: onFrame checks it first, so from here on no frame
        // reaches the tracker.
        mReleased = true;
        mEglBase = null;
        mFrameTracker.release();
    }
}
