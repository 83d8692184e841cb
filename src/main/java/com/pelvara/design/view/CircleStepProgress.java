/*
 * Draws a stroked ring cut into max equal arcs, with the first progress arcs in blue and the rest
 * in grey. setMax and setProgress store clamped values and invalidate. onDraw then works out the
 * geometry from the current size on each pass.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring split into max steps; the first progress steps are filled.
 */
public class CircleStepProgress extends View {

    private static final float GAP_DEGREES = 4f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 1;
    private int progress = 0;

    public CircleStepProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp, turned into pixels by the display density.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(0xFFE5E5E5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFF289BF0);
    }

    public void setMax(int max) {
        // At least one step, so the 360 / max division in onDraw cannot divide by zero.
        this.max = Math.max(max, 1);
        invalidate();
    }

    /**
     * Number of filled steps, kept within 0 and max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view. The ring fits the
        // smaller side and sits in the top-left corner of a view that is not square.
        float inset = backgroundPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        float sweep = 360f / max;
        for (int i = 0; i < max; i++) {
            // Each arc starts at the top (-90 degrees) plus its index times the sweep, moved on by
            // half the gap and shortened by the whole gap. Example: max 4 gives a sweep of 90, so
            // arc 0 starts at -88 and spans 86 degrees.
            canvas.drawArc(oval, -90 + i * sweep + GAP_DEGREES / 2, sweep - GAP_DEGREES, false,
                    i < progress ? progressPaint : backgroundPaint);
        }
    }
}
