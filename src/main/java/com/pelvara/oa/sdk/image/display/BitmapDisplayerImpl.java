/*
 * Shows a loaded picture in the configured shape, then optionally fades in the view that holds it.
 */
package com.pelvara.oa.sdk.image.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a picture in the given shape and, with FADE_IN, fades it in over the given time; a
 * picture taken from the memory cache is shown without fading.
 */
public class BitmapDisplayerImpl implements BitmapDisplayer {

    /**
     * This is the fade duration used by the two-argument constructor.
     */
    private static final int DEFAULT_DURATION_MILLIS = 400;

    private final DisplayShape mShape;
    private final DisplayAnim mAnim;
    private final int mDurationMillis;
    /**
     * The radius is read on each display call, so setRoundPixels affects pictures shown after the
     * call. It applies only to the ROUND shape.
     */
    private int mRoundPixels = 10;

    public BitmapDisplayerImpl(DisplayShape shape, DisplayAnim anim) {
        this(shape, anim, DEFAULT_DURATION_MILLIS);
    }

    public BitmapDisplayerImpl(DisplayShape shape, DisplayAnim anim, int durationMillis) {
        mShape = shape;
        mAnim = anim;
        mDurationMillis = durationMillis;
    }

    @Override
    public void setRoundPixels(int roundPixels) {
        mRoundPixels = roundPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A new library displayer is created for each picture. DEFAULT and any other shape fall
        // through to the plain displayer.
        if (mShape == DisplayShape.CIRCLE) {
            new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
        } else if (mShape == DisplayShape.ROUND) {
            new RoundedBitmapDisplayer(mRoundPixels).display(bitmap, imageAware, loadedFrom);
        } else {
            new SimpleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
        }
        // No fade is applied to pictures from the memory cache, or when the view has already been
        // collected and the wrapped view is null.
        if (mAnim == DisplayAnim.FADE_IN && loadedFrom != LoadedFrom.MEMORY_CACHE && imageAware.getWrappedView() != null) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mDurationMillis);
        }
    }
}
