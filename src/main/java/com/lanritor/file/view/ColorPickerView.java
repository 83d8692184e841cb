/*
 * Draws a vertical strip of seven colour dots on a translucent pill-shaped background and lets the
 * user pick one by touching or dragging. onMeasure calls measureLength to derive radii, the first
 * centre and dot spacing from the measured size. onDraw then paints the background, every dot at
 * the small radius, and last the current dot enlarged with a white ring. Touch maps the y
 * coordinate to an index, and a change redraws the view and reports the new colour to the
 * listener. setColorIndex changes the selection without calling the listener.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ColorPickerView extends View {
    /**
     * Array order sets the index used everywhere: index 0 is the top dot and index 6, white, is
     * the bottom dot.
     */
    private final int[] colors = {
            Color.parseColor("#FF2600"), Color.parseColor("#FF931C"),
            Color.parseColor("#FFF500"), Color.parseColor("#00E700"),
            Color.parseColor("#198EFF"), Color.parseColor("#FA2D69"), Color.WHITE
    };

    private int currColorIndex = 0;

    private int selectedRadius;
    private int unSelectedRadius;
    private int divider;
    private int startCenter;

    /**
     * border is the width of the white ring around the selected dot. bgBorder is the gap between
     * the background edge and an unselected dot.
     */
    private int border = dip2px(2);
    private int bgBorder = dip2px(3);

    private int borderColor = Color.WHITE;
    private int bgColor = Color.parseColor("#4C17191A");

    private Paint paint = new Paint();

    private OnColorChangeListener onColorChangeListener;
    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Adds 2dp of top and bottom padding, which measureLength and every drawing offset
        // subtract or add.
        setPadding(0, dip2px(2), 0, dip2px(2));
    }

    private int dip2px(float dpValue) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Rounds to the nearest pixel. Example: 2dp at density 2.75 gives 5.5 + 0.5 = 6.0,
        // truncated to 6px.
        return (int) (dpValue * metrics.density + 0.5);
    }

    private void measureLength() {
        // Example with width 40px, border 6px and bgBorder 8px: selectedRadius = (40 - 12) / 2 =
        // 14, unSelectedRadius = (40 - 12 - 16) / 2 = 6, startCenter = 6 + 8 = 14.
        selectedRadius = (getMeasuredWidth() - border * 2) / 2;
        unSelectedRadius = (getMeasuredWidth() - border * 2 - bgBorder * 2) / 2;
        startCenter = unSelectedRadius + bgBorder;
        // Spreads the seven centres over six equal gaps in the height left after padding and one
        // dot's full extent, and integer division drops the remainder. Example: height 300,
        // padding 6 each, bgBorder 8, small radius 6 gives (300 - 16 - 12 - 6 - 6) / 6 = 43.
        divider = (getMeasuredHeight() - bgBorder * 2 - unSelectedRadius * 2 - getPaddingTop() - getPaddingBottom()) / (colors.length - 1);
    }

    /**
     * Builds a pill from a top half-disc, a middle rectangle and a bottom half-disc, each two
     * selected radii wide starting at x = border.
     */
    private void drawBg(Canvas canvas) {
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(selectedRadius);
        RectF rectF = new RectF(border, getPaddingTop(), border + selectedRadius * 2, getPaddingTop() + selectedRadius * 2);
        canvas.drawArc(rectF, -180, 180, true, paint);
        rectF.set(border, getPaddingTop() + selectedRadius, border + selectedRadius * 2, getHeight() - selectedRadius - getPaddingBottom());
        canvas.drawRect(rectF, paint);
        rectF.set(border, getHeight() - selectedRadius * 2 - getPaddingBottom(), border + selectedRadius * 2, getHeight() - getPaddingBottom());
        canvas.drawArc(rectF, 0, 180, true, paint);
    }

    private void drawSelected(final Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);
        // A larger white disc is drawn first and the colour disc on top, which leaves a ring
        // border px wide. The x position matches the dot column in drawUnselected.
        canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * currColorIndex + getPaddingTop(), selectedRadius + border, paint);

        paint.setColor(colors[currColorIndex]);
        canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * currColorIndex + getPaddingTop(), selectedRadius, paint);
    }

    private void drawUnselected(final Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];

            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(border + bgBorder + unSelectedRadius, startCenter + divider * i + getPaddingTop(), unSelectedRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Down, move and up all select. Other actions, such as cancel, change nothing but
                // are still consumed by returning true.
                int realIndex = getIndex(event.getY());
                // The listener fires only when the index changes, so a drag within one band
                // reports once.
                if (realIndex != currColorIndex) {
                    currColorIndex = realIndex;

                    if (onColorChangeListener != null) {
                        onColorChangeListener.onColorChange(colors[currColorIndex]);
                    }

                    invalidate();
                }

                break;
        }

        return true;
    }

    private int getIndex(float y) {
        // Splits the whole measured height into seven equal bands, independent of where the dots
        // are drawn. Example: height 350 and y 120 give 120 * 7 / 350 = 2. A y above or below the
        // view clamps to index 0 or 6.
        int i = (int) (y * colors.length / getMeasuredHeight());
        if (i < 0) {
            return 0;
        }

        return i > colors.length - 1 ? colors.length - 1 : i;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawBg(canvas);
        drawUnselected(canvas);
        // The selected dot is drawn last so that it covers its small dot.
        drawSelected(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Radii depend on the measured size, so they are recomputed on every measure pass before
        // the next draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureLength();
    }

    public int getColor(int index) {
        // An out-of-range index falls back to the first colour instead of throwing.
        if (index < 0 || index > colors.length - 1) {
            return colors[0];
        }

        return colors[index];
    }

    public int getColorIndex() {
        return currColorIndex;
    }

    public void setOnColorChangeListener(final OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorIndex(int index) {
        // The index must be in 0..6, because drawSelected indexes colors with it. The listener is
        // not called here.
        this.currColorIndex = index;
        invalidate();
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }
}
