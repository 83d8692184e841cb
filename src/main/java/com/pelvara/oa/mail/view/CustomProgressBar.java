/*
 * Draws a circular progress indicator: a translucent full circle as the track and a white arc over
 * it whose sweep is the progress. setProgress only stores the value, so callers must call execute
 * afterwards to redraw.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: progress is in degrees (0 to 360); mode 1 fills a pie, any other
 * mode draws a ring. execute draws the current progress.
 */
public class CustomProgressBar extends View {
    /**
     * Only MODE_PIE is tested when drawing, so MODE_RING and any other value draw the same ring.
     */
    public static final int MODE_PIE = 1;
    public static final int MODE_RING = 2;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;
    private int mMode = MODE_RING;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at about one fifth opacity, so the track stays visible under the white progress.
        mTrackPaint.setColor(0x33000000);
        mProgressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped to a sweep in degrees: 400 becomes 360 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(360, progress));
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgressMode(int mode) {
        mMode = mode;
    }

    public void execute() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a tenth of the shorter side, at least 2 px: a 100 x 80 view gives 8 px, a 15
        // px view gives 2 px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        boolean pie = mMode == MODE_PIE;
        Paint.Style style = pie ? Paint.Style.FILL : Paint.Style.STROKE;
        mTrackPaint.setStyle(style);
        mProgressPaint.setStyle(style);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // A ring is inset by half its stroke so the stroke stays inside the padded area; a pie
        // fills to the padding edge.
        float inset = pie ? 0 : stroke / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, 0, 360, pie, mTrackPaint);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise, so 90 fills the top-right
        // quarter.
        canvas.drawArc(mBounds, -90, mProgress, pie, mProgressPaint);
    }
}
