/*
 * Zooms and pans the whole view through its scale and translation properties. Each touch goes to
 * both a ScaleGestureDetector and a GestureDetector. Pinch and double tap both call setZoom, which
 * keeps the shared scale field within 1 to 3 and clears the translation when the scale is back at
 * 1. While zoomed, the parent is told not to intercept touches, so drags pan the image instead of
 * scrolling the parent.
 */
package com.pelvara.design.widget.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view that can be zoomed with two fingers (1x to 3x) or a double tap, and moved
 * while zoomed. A single tap reaches the view tap listener.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private OnViewTapListener onViewTapListener;
    /**
     * Current zoom, kept equal to scaleX and scaleY by setZoom.
     */
    private float scale = MIN_SCALE;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so it multiplies. Example:
                // 1.5 × 1.2 gives 1.8.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                // Without a listener, a single tap becomes a normal click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the zoom goes to 2x; at 2x or above it returns to 1x. For example, 2.5
                // goes to 1.
                setZoom(scale < MID_SCALE ? MID_SCALE : MIN_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= MIN_SCALE) {
                    return false;
                }
                // The zoomed view overhangs its bounds by width × (scale − 1) / 2 on each side.
                // Example: width 1000 at 2x gives ±500, so an edge can never move inside the
                // bounds.
                float maxX = getWidth() * (scale - 1) / 2;
                float maxY = getHeight() * (scale - 1) / 2;
                // The distance is the previous position minus the current one, so subtracting it
                // moves the view with the finger.
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    private void setZoom(float newScale) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        if (scale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Passing false at 1x gives the parent back its interception.
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        }
        // Always claims the event so the detectors see the whole gesture.
        return true;
    }
}
