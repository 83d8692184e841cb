/*
 * Draws a horizontal rule along the top edge with a downward V notch at mArrowX; the notch is as
 * deep as the view is tall and twice that wide. The notch moves to a given x plus a stored offset
 * through updateIndicator. It is centred immediately by positionArrowCenter, or once at the next
 * measure after drawArrowFromCenter(true).
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TopIndicatorDivider extends View {

    private Paint mPaint;
    /**
     * X of the notch tip in pixels; 200 until measured or updated.
     */
    private float mArrowX = 200;
    private int mWidth = 0;
    /**
     * Notch depth and half-width, replaced by the measured height.
     */
    private int mHeight = 20;

    /**
     * One-shot flag cleared by onMeasure after it centres the notch.
     */
    private boolean mDrawFromCenter = false;

    /**
     * Added to every x passed to updateIndicator.
     */
    private float offset = 0;

    public TopIndicatorDivider(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2.0f);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2.0f);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2.0f);
    }

    public void drawArrowFromCenter(boolean draw) {
        this.mDrawFromCenter = draw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: tip at 200 in a 20-pixel tall view draws legs from 180 and 220 down to (200,
        // 20).
        float lw = mArrowX - mHeight;
        float rw = mArrowX + mHeight;

        canvas.drawLine(0, 0, lw, 0, mPaint);

        //向下的箭头
        canvas.drawLine(lw, 0, mArrowX, mHeight, mPaint);
        canvas.drawLine(mArrowX, mHeight, rw, 0, mPaint);

        //右边长横线
        canvas.drawLine(rw, 0, mWidth, 0, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are read directly, whatever the measure mode.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (mDrawFromCenter) {
            // Shifting right by one halves the width. Clearing the flag keeps later measures from
            // undoing updates.
            mArrowX = mWidth >> 1;
            mDrawFromCenter = false;
        }
    }

    public void positionArrowCenter() {
        // getWidth is 0 before layout, which would put the notch at the left edge.
        mArrowX = getWidth() / 2;
        invalidate();
    }

    /**
     * Nothing is redrawn here; the offset takes effect on the next updateIndicator call.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void updateIndicator(float x) {
        mArrowX = x + offset;
        invalidate();
    }
}
