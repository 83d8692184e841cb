/*
 * Draws a horizontal progress bar as two rounded rectangles: a full-size background, and a
 * foreground whose width is the view width scaled by currentCount / maxCount. onMeasure stores the
 * width and height in mWidth and mHeight, and onDraw reads them, so drawing depends on a measure
 * pass having run first. Colors and corner radius come from styled attributes, with resource
 * defaults. setCurrentCount and setProgressColor request a redraw at once, while setMaxCount takes
 * effect on the next draw.
 */
package com.pelvara.app.oa.core.views.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.app.oa.R;

public class CrmProgressView extends View {
    /**
     * Denominator of the filled fraction. setMaxCount replaces zero or negative values with 100,
     * so onDraw never divides by a non-positive number.
     */
    private float maxCount = 100;
    /**
     * Not clamped to 0..maxCount; onDraw uses it exactly as set.
     */
    private float currentCount;

    private Context mContext;
    private Paint mPaint;
    private RectF mRectF;
    private int mWidth;
    private int mHeight;
    private float mCornerRadius;
    private int mProgressColor;
    private int mBgColor;

    public CrmProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectF = new RectF();

        // attribute indices: 0 corner radius, 1 background color, 2 progress color
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrmProgressView);
        // Attribute 0 is read as a pixel size; when it is absent, 3dp converted to pixels is used,
        // e.g. 9px at density 3.
        mCornerRadius = a.getDimensionPixelSize(0, dp2px(context, 3));
        mBgColor = a.getColor(1, getResources().getColor(R.color.crm_opportunity_progress_color2));
        mProgressColor = a.getColor(2, getResources().getColor(R.color.crm_opportunity_progress_color1));
        a.recycle();
    }

    public CrmProgressView(Context context) {
        this(context, null);
    }

    public CrmProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBgColor);
        mRectF.left = 0;
        mRectF.top = 0;
        // The background spans the whole measured size regardless of progress.
        mRectF.right = mWidth;
        mRectF.bottom = mHeight;
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);

        mPaint.setColor(mProgressColor);
        mRectF.left = 0;
        mRectF.top = 0;
        // The fill width is proportional, e.g. width 300, current 25 and max 100 give a right edge
        // of 300 * 25 / 100 = 75.
        mRectF.right = mWidth * currentCount / maxCount;
        mRectF.bottom = mHeight;
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED width spec the view reports width 0.
        mWidth = 0;
        // 宽度
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        }
        // 高度
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dp2px(mContext, 15);
        } else {
            mHeight = heightSpecSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount > 0 ? maxCount : 100;
    }

    public void setCurrentCount(float count) {
        currentCount = count;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    /**
     * 单位装换 dp - > px
     */
    public int dp2px(Context context, float dipValue) {
        // applyDimension multiplies by display density and the cast truncates, e.g. 3dp at density
        // 1.5 gives 4.5, stored as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
