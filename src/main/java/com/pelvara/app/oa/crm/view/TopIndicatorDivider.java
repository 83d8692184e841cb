/*
 * Draws a grey divider along the top edge of the view, with a downward V notch at a movable x
 * position. The notch depth and half-width both equal the view height. Callers move the notch by
 * absolute position plus a stored offset, or centre it now or at the next measure pass.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TopIndicatorDivider extends View {

    private float mArrowX  = 200;
    private float offset= 0;
    private int mWidth  = 0;
    private int mHeight = 20;
    private boolean mDrawFromCenter = false;
    private Paint   mPaint;

    public TopIndicatorDivider(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    public TopIndicatorDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width bounds the right-hand line; height sets the notch size.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // One-shot request: the centering applies on a later measure pass and is then cleared.
        if (mDrawFromCenter) {
            mArrowX = mWidth >> 1;
            mDrawFromCenter = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the arrow at 200 and height 20, lines run 0→180 along the top, down to (200,20),
        // back up to (220,0), then on to the width.
        float leftX = mArrowX - mHeight;
        float rightX = mArrowX + mHeight;
        canvas.drawLine(0, 0, leftX, 0, mPaint);
        canvas.drawLine(leftX, 0, mArrowX, mHeight, mPaint);
        canvas.drawLine(mArrowX, mHeight, rightX, 0, mPaint);
        canvas.drawLine(rightX, 0, mWidth, 0, mPaint);

    }

    public void setOffset(float offset){
        this.offset = offset;
    }

    public void drawArrowFromCenter(boolean drawFromCenter) {
        mDrawFromCenter = drawFromCenter;
        invalidate();
    }

    public void updateIndicator(float newCenter){
        // The offset set earlier shifts every later position passed in here.
        mArrowX = offset + newCenter;
        invalidate();
    }

    public void positionArrowCenter(){
        // Uses the current laid-out width, so this only takes effect once the view has been laid
        // out.
        mArrowX = getWidth() / 2;
        invalidate();
    }

}
