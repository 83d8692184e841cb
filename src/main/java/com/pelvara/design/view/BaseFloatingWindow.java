/*
 * Shows a subclass's content view as an overlay window through the WindowManager, lets the user
 * drag it up and down, and reports taps to a click listener. A subclass must call setContentView
 * before show, because show does nothing while no view is set. The touch listener set up there
 * moves the window by rewriting layoutParams.y, and it pushes that change to the window only while
 * it is shown. The showing flag guards addView and removeView, so repeated show or dismiss calls
 * are ignored.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A view floating over all apps (it needs the overlay permission). It can be dragged up and
 * down; a tap reports a click.
 */
public abstract class BaseFloatingWindow {

    public interface FloatWindowClickListener {
        void onClick(View view);
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Distance in pixels the finger must travel before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private View contentView;
    private boolean showing;
    private FloatWindowClickListener clickListener;

    public BaseFloatingWindow(Context context) {
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older releases
        // use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves focus and key input with the app below, so the overlay takes
        // only touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With START and TOP gravity, layoutParams.y is the distance from the top of the screen,
        // which the drag code sets directly.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
    }

    /**
     * The view of the window and its size in pixels.
     */
    protected void setContentView(View view, int width, int height) {
        contentView = view;
        layoutParams.width = width;
        layoutParams.height = height;
        contentView.setOnTouchListener(new View.OnTouchListener() {
            // The finger's screen Y and the window's y, both taken at ACTION_DOWN, are the base
            // that each move is measured from.
            private float downRawY;
            private int downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downY = layoutParams.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - downRawY;
                        // Once dragging starts it stays on for the rest of the gesture, even if
                        // the finger comes back within the slop. Example: with a 16 px slop, a 10
                        // px move does nothing, while a 20 px move sets dragging and puts the
                        // window at downY + 20.
                        if (dragging || Math.abs(dy) > touchSlop) {
                            dragging = true;
                            // Clamped at 0 so the window cannot go above the top edge.
                            layoutParams.y = Math.max(0, downY + (int) dy);
                            // updateViewLayout needs a view that has been added, so moves made
                            // before show only change layoutParams, which show then uses.
                            if (showing) {
                                windowManager.updateViewLayout(contentView, layoutParams);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up with no drag in the gesture.
                        if (!dragging && clickListener != null) {
                            clickListener.onClick(v);
                        }
                        break;
                }
                // Returning true consumes every event, so the content view's own click handling
                // does not run and the click listener is the way to react to taps.
                return true;
            }
        });
    }

    public void setFloatWindowClickListener(FloatWindowClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!showing && contentView != null) {
            windowManager.addView(contentView, layoutParams);
            showing = true;
        }
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(contentView);
            showing = false;
        }
    }
}
