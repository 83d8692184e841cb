/*
 * Draws a horizontal line along the top edge, broken by a downward V notch whose tip sits at
 * mArrowX. Both the depth and the half-width of the notch equal the measured height. The tip moves
 * either through updateIndicator, which places it at offset plus the given value, or through
 * drawArrowFromCenter, which centres it on the next measure pass.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TopIndicatorDivider extends View {
    //带箭头的线，箭头范围

    private float offset = 0;
    /**
     * The tip x in pixels; it stays at 200 until it is centred or updated.
     */
    private float mArrowX = 200;
    private int mWidth = 0;
    /**
     * Replaced by the measured height in onMeasure.
     */
    private int mHeight = 20;
    private boolean mDrawFromCenter = false;

    private Paint mPaint = new Paint();

    public TopIndicatorDivider(Context context) {
        super(context);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // This is a one-shot flag cleared after use, so later measures keep the current tip
        // position. drawArrowFromCenter only invalidates, so the centring waits until a measure
        // pass actually happens.
        if (mDrawFromCenter){
            mArrowX = mWidth >> 1;
            mDrawFromCenter = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: with height 20 and tip at 200, the notch runs from x 180 to 220 with its tip at
        // (200, 20).
        float fromX = mArrowX - mHeight;
        float toX = mArrowX + mHeight;

        //画边缘线
        canvas.drawLine(0, 0, fromX, 0, mPaint);
        //画倒三角箭头
        canvas.drawLine(fromX, 0, mArrowX, mHeight, mPaint);
        canvas.drawLine(mArrowX, mHeight, toX, 0, mPaint);
        //画边缘线
        canvas.drawLine(toX, 0, mWidth, 0, mPaint);
    }

    /**
     * Takes effect only on the next updateIndicator call.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void drawArrowFromCenter(boolean draw) {
        mDrawFromCenter = draw;
        invalidate();
    }

    public void updateIndicator(float precent) {
        // Example: offset 50 and a value of 120 place the tip at x 170.
        mArrowX = offset + precent;
        invalidate();
    }
}
