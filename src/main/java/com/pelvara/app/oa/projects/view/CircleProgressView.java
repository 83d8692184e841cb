/*
 * Draws a grey full ring, a green arc running clockwise from the top over progress percent of the
 * circle, and curProgress as centred text. setProgress clamps the value and copies it to the shown
 * number without redrawing, so initProgress follows it; setCurProgress changes only the number and
 * redraws.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a number in its middle. setProgress sets the share of the ring drawn (0 to 100) and
 * initProgress redraws it; setCurProgress sets the number shown.
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int curProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0; setCurProgress does no clamping.
        this.progress = Math.max(0, Math.min(100, progress));
        curProgress = this.progress;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public void initProgress() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by half the stroke so the ring's outer edge touches the square of the smaller
        // side.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#3DCA5B"));
        // Starts at -90 degrees, the top; a progress of 40 gives a sweep of 144 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        // Shifts the baseline by half of ascent plus descent, which centres the text vertically.
        float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(curProgress), size / 2, y, textPaint);
    }
}
