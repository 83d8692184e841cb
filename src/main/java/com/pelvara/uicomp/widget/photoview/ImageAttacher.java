/*
 * Combines three matrices: mBaseMatrix fits and centres the drawable, mSuppMatrix holds the user's
 * zoom and pan, and mDrawMatrix applies base then supp to the view. mScale tracks the zoom in
 * mSuppMatrix, kept between 1 and MAX_SCALE. Every touch is fed to both gesture detectors, whose
 * callbacks change mSuppMatrix, while layout changes recompute mBaseMatrix. Each change ends in
 * apply().
 */
package com.pelvara.uicomp.widget.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom (1x to MAX_SCALE), drag and double-tap zoom for an image view. The picture starts
 * fitted into the view.
 */
public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Mirrors the scale held in mSuppMatrix; pinch and double tap both keep the two in step.
     */
    private float mScale = 1f;
    private OnPhotoTapListener mPhotoTapListener;

    /** A single tap on the picture: where, as fractions (0..1) of the view's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Both setters store the same listener; the later call wins.
     */
    public void setPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public ImageAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The product is clamped and the factor recomputed. With mScale 2.5 and factor
                // 1.5, target is min(3, 3.75) = 3, so the factor becomes 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = target / mScale;
                mScale = target;
                // Scaling about the focus point keeps the spot between the fingers still.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging works only when zoomed in. The distances are previous position minus
                // current, hence the negation.
                if (mScale > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // x and y are fractions of the view's size, not the picture's; a view with zero
                // size reports nothing.
                if (mPhotoTapListener != null && mImageView.getWidth() > 0 && mImageView.getHeight() > 0) {
                    mPhotoTapListener.onPhotoTap(mImageView, e.getX() / mImageView.getWidth(),
                            e.getY() / mImageView.getHeight());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed view goes back to 1x; otherwise it zooms to 3 / 1.5 = 2x about the tap
                // point.
                float target = mScale > 1f ? 1f : MAX_SCALE / 1.5f;
                if (target == 1f) {
                    // A reset, rather than a scale, also undoes any pan.
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(target / mScale, target / mScale, e.getX(), e.getY());
                }
                mScale = target;
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps every event of the gesture coming to the detectors.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Drawable drawable = mImageView.getDrawable();
        // Without a drawable or a positive intrinsic size there is nothing to fit.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float viewWidth = right - left;
        float viewHeight = bottom - top;
        // For a 1000x800 view and a 500x500 image, fit = min(2, 1.6) = 1.6, so the image is
        // 800x800 and is shifted (100, 0) to centre it.
        float fit = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
        mBaseMatrix.reset();
        mBaseMatrix.postScale(fit, fit);
        mBaseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * fit) / 2,
                (viewHeight - drawable.getIntrinsicHeight() * fit) / 2);
        apply();
    }

    private void apply() {
        // Applying base first means the supp zoom and pan work in view coordinates, which matches
        // the touch points the detectors report.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
