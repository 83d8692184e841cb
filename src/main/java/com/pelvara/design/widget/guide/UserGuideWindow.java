/*
 * Shows a chain of full-screen popup overlays, one step at a time. The Builder collects steps in
 * order, and the window shares that list; index marks the current step. show() optionally checks
 * and records a SharedPreferences flag, then showNext walks forward to the first step whose anchor
 * is attached to a window. That step's GuideLayer dims the screen, cuts a rounded hole over the
 * anchor and places the text beside it. Each release closes the current popup, calls that step's
 * listener and advances, so the steps run in the order they were added.
 */
package com.pelvara.design.widget.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Step-by-step pointers over a screen: each step dims the screen except its anchor view and shows
 * its text below (direction 1) or above (any other direction) the anchor, moved by its offset. A
 * tap goes to the next step. A window built with a key is shown once per installation.
 */
public class UserGuideWindow {

    /**
     * Called after the step it was registered with is closed and before the next step shows.
     */
    public interface OnItemCloseListener {
        void onItemClose();
    }

    /**
     * Name of the preferences file holding one boolean flag per guide key.
     */
    private static final String PREFERENCES = "user_guide";
    /**
     * Any other direction value places the text above the anchor.
     */
    private static final int DIRECTION_BELOW = 1;

    private static class GuideItem {
        View anchor;
        int direction;
        int offset;
        String text;
        OnItemCloseListener listener;
    }

    public static class Builder {

        private final Context context;
        private final String key;
        private final List<GuideItem> items = new ArrayList<>();

        public Builder(Context context) {
            this(context, null);
        }

        /**
         * The window is shown only the first time for this key.
         */
        public Builder(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        /**
         * Steps added through this method keep an offset of 0.
         */
        public Builder addItemWithListener(View anchor, int direction, String text, OnItemCloseListener listener) {
            GuideItem item = new GuideItem();
            item.anchor = anchor;
            item.direction = direction;
            item.text = text;
            item.listener = listener;
            items.add(item);
            return this;
        }

        /**
         * Sets the offset on the step just appended, which is the last one in the list.
         */
        public Builder addGuide(View anchor, int direction, int offset, String text) {
            addItemWithListener(anchor, direction, text, null);
            items.get(items.size() - 1).offset = offset;
            return this;
        }

        public Builder addGuide(View anchor, int direction, String text) {
            return addItemWithListener(anchor, direction, text, null);
        }

        /**
         * These aliases add a step exactly like addGuide with the same arguments.
         */
        public Builder addGuideView(View anchor, int direction, String text) {
            return addGuide(anchor, direction, text);
        }

        public Builder addItem(View anchor, int direction, String text) {
            return addGuide(anchor, direction, text);
        }

        public Builder addStep(View anchor, int direction, String text) {
            return addGuide(anchor, direction, text);
        }

        public Builder addTargetAt(View anchor, int direction, String text) {
            return addGuide(anchor, direction, text);
        }

        public Builder addTarget(View anchor, int direction, int offset, String text) {
            return addGuide(anchor, direction, offset, text);
        }

        public Builder addOffsetGuide(View anchor, int direction, int offset, String text) {
            return addGuide(anchor, direction, offset, text);
        }

        public UserGuideWindow build() {
            // The window takes the builder's list itself, so steps added to the builder after
            // build() are still shown.
            return new UserGuideWindow(this);
        }
    }

    private final Context context;
    private final String key;
    private final List<GuideItem> items;
    /**
     * -1 means no step shown yet; showNext pre-increments it. After the last step it stays at
     * items.size().
     */
    private int index = -1;

    private UserGuideWindow(Builder builder) {
        this.context = builder.context;
        this.key = builder.key;
        this.items = builder.items;
    }

    public void show() {
        if (key != null) {
            // A stored true for the key means the guide was already shown, so nothing happens.
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (preferences.getBoolean(key, false)) {
                return;
            }
            showNext();
            // The flag is written only when a step was actually shown; if no anchor was ready,
            // index returns to -1 so a later show() can try again.
            if (index < items.size()) {
                preferences.edit().putBoolean(key, true).apply();
            } else {
                index = -1;
            }
            return;
        }
        showNext();
    }

    /**
     * Shows the next step whose anchor is on screen; steps with a missing anchor are skipped.
     */
    private void showNext() {
        while (++index < items.size()) {
            final GuideItem item = items.get(index);
            // A null window token means the anchor is not attached to a window, so there is
            // nothing to point at and the step is skipped.
            if (item.anchor == null || item.anchor.getWindowToken() == null) {
                continue;
            }
            // The popup covers the whole window so the dim layer can draw over everything around
            // the anchor.
            final PopupWindow popup = new PopupWindow(new GuideLayer(item), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Transparent background, so only the GuideLayer's own drawing shows.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Lets the popup extend beyond the screen area it would otherwise be clipped to, so
            // the dim covers the whole window.
            popup.setClippingEnabled(false);
            // Every touch is consumed, so the screen underneath cannot be used while a step is
            // shown; only the release acts.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        popup.dismiss();
                        if (item.listener != null) {
                            item.listener.onItemClose();
                        }
                        showNext();
                    }
                    return true;
                }
            });
            // Placed at 0,0 of the anchor's root view; GuideLayer computes the hole relative to
            // its own position on screen.
            popup.showAtLocation(item.anchor.getRootView(), Gravity.NO_GRAVITY, 0, 0);
            return;
        }
    }

    /**
     * Dimmed layer with a clear hole over the anchor and the step's text next to it.
     */
    private class GuideLayer extends FrameLayout {

        private final GuideItem item;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextView textView;
        private final RectF hole = new RectF();

        GuideLayer(GuideItem item) {
            super(context);
            this.item = item;
            // Without this, a FrameLayout skips onDraw and neither the dim nor the hole would
            // appear.
            setWillNotDraw(false);
            // A software layer gives the view its own buffer, so the CLEAR paint erases the dim to
            // transparency instead of drawing over it.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            textView = new TextView(context);
            textView.setText(item.text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Converts the anchor's screen position into this layer's coordinates: an anchor at screen
         * (40, 300) with the layer at (0, 24) gives a hole starting at (40, 276).
         */
        private void updateHole() {
            int[] anchorLocation = new int[2];
            int[] layerLocation = new int[2];
            item.anchor.getLocationOnScreen(anchorLocation);
            getLocationOnScreen(layerLocation);
            float left = anchorLocation[0] - layerLocation[0];
            float top = anchorLocation[1] - layerLocation[1];
            hole.set(left, top, left + item.anchor.getWidth(), top + item.anchor.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Recomputed on each layout because both positions are known only once the views are
            // placed.
            updateHole();
            int textHeight = textView.getMeasuredHeight();
            // Below: the text top is at the hole bottom plus offset. Above: the text bottom meets
            // the hole top plus offset, so a hole top of 276, 50 px of text and offset 10 give a
            // text top of 236.
            int textTop = item.direction == DIRECTION_BELOW ? (int) hole.bottom + item.offset
                    : (int) hole.top - textHeight + item.offset;
            // The text spans the full layer width and is centred by its gravity.
            textView.layout(0, textTop, r - l, textTop + textHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xB3000000);
            // Clears a rounded rectangle with 8 px corner radii where the anchor is, leaving the
            // anchor visible through the dim.
            canvas.drawRoundRect(hole, 8, 8, clearPaint);
        }
    }
}
