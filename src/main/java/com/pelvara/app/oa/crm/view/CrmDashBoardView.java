/*
 * Draws a grey track arc and an orange arc over it whose length follows the score, sized to the
 * smaller side of the view and centred in it. setScore stores the value and redraws.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge of a customer's insight score (0 to 100): a 240 degree arc filled up to the score, with
 * the score in the middle.
 */
public class CrmDashBoardView extends View {
    /**
     * Angles run clockwise from the 3 o'clock direction: the arc goes from lower left over the top
     * to lower right, leaving a 120 degree gap at the bottom.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float score;

    public CrmDashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a sixteenth of the size, and the arc rectangle is inset by one stroke on
        // each side so the thick stroke stays inside the view.
        float stroke = size / 16f;
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        arcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // NaN counts as 0 and the score is clamped to 0..100 before scaling, so 150 fills the
        // whole arc; a score of 50 sweeps 120 of the 240 degrees.
        float shown = Float.isNaN(score) ? 0f : Math.max(0f, Math.min(100f, score)) / 100f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.parseColor("#FF9A00"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * shown, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4f);
        // The text is not clamped: 150 shows "150", 72.5 rounds to "73", and NaN shows "--".
        String text = Float.isNaN(score) ? "--" : String.valueOf(Math.round(score));
        canvas.drawText(text, arcRect.centerX(), arcRect.centerY() + size / 12f, paint);
    }
}
