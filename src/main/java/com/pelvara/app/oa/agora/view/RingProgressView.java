/*
 * Draws a circular progress indicator: a full ring in the track colour, then a clockwise arc in
 * the progress colour whose sweep is proportional to progress out of 100, starting at twelve
 * o'clock. Both colours are read from styled attributes at construction. Each layout pass derives
 * the stroke width from the measured width and builds a new Paint, so onDraw depends on layout
 * having run first, because mPaint stays null until then. setProgress stores the value and posts
 * an invalidate to trigger a redraw.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

public class RingProgressView extends View {
    /**
     * Progress is treated as a percentage: 100 sweeps the full 360 degrees and 25 sweeps 90.
     */
    private static final float MAX_PROGRESS = 100;

    private Paint mPaint;
    private int mWidth;
    private int mHeight;

    private RectF mOval = new RectF();

    private float progress = 0;
    /**
     * Initial value only; every layout pass replaces it with width / 20.
     */
    private float mStrokeWidth = 40;
    int roundProgressColor;
    int roundColor;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable: index 0 is the track colour (default
        // dark grey) and index 1 is the progress colour (default dark red).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressView);
        roundColor = typedArray.getColor(0, getResources().getColor(android.R.color.darker_gray));
        roundProgressColor = typedArray.getColor(1, getResources().getColor(android.R.color.holo_red_dark));
        typedArray.recycle();
    }


    private void initValue() {
        // The stroke scales with the view, so a view 200px wide gets a 10px stroke.
        mStrokeWidth = mWidth / 20f;
    }

    private void setupPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(roundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(roundColor);
        // The radius is half the width minus half the stroke, so the stroke's outer edge touches
        // the view's edge. With width 200 and stroke 10 the radius is 95.
        canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f - mStrokeWidth / 2f, mPaint);
        mPaint.setDither(true);//图像抖动处理
        mPaint.setStrokeJoin(Paint.Join.BEVEL);///折线处理
        mPaint.setStrokeCap(Paint.Cap.ROUND);//圆形笔头
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(roundProgressColor);
        // Insetting the oval by half the stroke keeps the arc inside the view and on the same
        // track as the background circle.
        mOval.set(0 + mStrokeWidth / 2, 0 + mStrokeWidth / 2, mWidth - mStrokeWidth / 2, mHeight - mStrokeWidth / 2);
        // An angle of -90 starts the arc at the top. Progress 40 gives (40 / 100) * 360 = 144
        // degrees clockwise.
        canvas.drawArc(mOval, -90, (progress / MAX_PROGRESS) * 360, false, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured size is captured here, so the stroke and paint are rebuilt on every layout
        // pass.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        initValue();
        setupPaint();
    }

    public void setProgress(float progress) {
        // The value is stored as given. postInvalidate schedules the redraw on the UI thread, so
        // this can be called from other threads.
        this.progress = progress;
        postInvalidate();
    }
}
