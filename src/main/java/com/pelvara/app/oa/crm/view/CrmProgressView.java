/*
 * Draws a horizontal bar as two rounded rectangles: a full-width background, then a progress part
 * whose width is proportional to currentCount / maxCount. Colors and corner radius come from
 * styled attributes, with resource defaults. Height falls back to 15 dp unless it is given
 * exactly. setCurrentCount and setProgressColor redraw the view. setMaxCount does not redraw, so
 * call it before setCurrentCount.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.app.oa.R;

/**
 * 自定义显示进度条
 */

public class CrmProgressView extends View {
    private Context mContext;
    private int mWidth, mHeight;
    private Paint mPaint;
    private RectF mRectF;
    /**
     * Defaults to 100 and is kept above 0 by setMaxCount, so the division in onDraw never divides
     * by zero.
     */
    private float maxCount = 100;       //最大值
    private float currentCount;       //当前值
    private float mCornerRadius;      //圆角半径
    private int mProgressColor, mBgColor; //进度条颜色和背景颜色


    public CrmProgressView(Context context) {
        this(context, null);
    }

    public CrmProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled attributes are read by index: 0 is the background color, 1 is the corner radius
     * (default 3 dp) and 2 is the progress color. These indices must match the attribute order in
     * the CrmProgressView styleable.
     */
    public CrmProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRectF = new RectF();

        // 获取自定义的属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrmProgressView);
        //设置圆角
        mCornerRadius = a.getDimensionPixelSize(1, dp2px(context, 3));
        //设置背景颜色
        mBgColor = a.getColor(0, getResources().getColor(R.color.crm_opportunity_progress_color2));
        //设置进度条颜色
        mProgressColor = a.getColor(2, getResources().getColor(R.color.crm_opportunity_progress_color1));

        a.recycle();
    }

    /**
     * Truncates to an int. For example, 15 dp at density 2.75 gives 41.25, which becomes 41 px.
     */
    public int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画背景
        mPaint.setColor(mBgColor);
        // Uses the size stored by onMeasure rather than the laid-out size.
        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = mWidth;
        mRectF.bottom = mHeight;
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);

        //画进度条
        mPaint.setColor(mProgressColor);
        mRectF.left = 0;
        mRectF.top = 0;
        // For example, width 300, current 40 and max 100 give right = 120. A current value above
        // maxCount extends the bar past the view's width.
        mRectF.right = mWidth * currentCount / maxCount;
        mRectF.bottom = mHeight;
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY and AT_MOST both take the offered width, so wrap_content fills the available
        // space. UNSPECIFIED gives a width of 0.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {

            mWidth = widthSize;

        } else {

            mWidth = 0;

        }

        // Only an exact height is used as given. Otherwise the bar is 15 dp tall.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {

            mHeight = dp2px(mContext,15);

        } else {

            mHeight = heightSize;

        }

        //保存高宽
        setMeasuredDimension(mWidth, mHeight);

    }

    /**
     * Stores the value unchanged and redraws. It is not clamped to 0..maxCount.
     */
    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    /**
     * A value of 0 or less resets the maximum to 100, e.g. setMaxCount(0) leaves maxCount at 100.
     */
    public void setMaxCount(float maxCount) {
        if (maxCount > 0) {
            this.maxCount = maxCount;
        } else {
            this.maxCount = 100;
        }

    }

    /**
     * Takes a color int, not a resource id, and redraws with it.
     */
    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }
}
