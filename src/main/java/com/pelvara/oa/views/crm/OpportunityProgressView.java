/*
 * Draws a pill-shaped progress bar: a full-width rounded track, then a rounded fill whose width is
 * the view width times currentCount over maxCount, then a full circle at the left end in the fill
 * color. onMeasure stores the width and height that onDraw reads, so drawing depends on a measure
 * pass having run first. The setters only store values, and a new value appears at the next draw.
 */
package com.pelvara.oa.views.crm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.oa.R;

public class OpportunityProgressView extends View {

    private Paint mPaint;
    private float maxCount;
    private float currentCount;
    private int mWidth;
    private int mHeight;
    private Context mContext;


    public OpportunityProgressView(Context context) {
        super(context);
        mContext = context;
    }

    public OpportunityProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OpportunityProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new anti-aliased Paint is made on every draw. Example: width 300, currentCount 3 and
        // maxCount 4 give a fill 225 px wide; the corner radius is mHeight/2 in integer division,
        // so a 45 px height gives 22.
        mPaint = new Paint();
        //初始化画笔
        mPaint.setAntiAlias(true);
        //设置进度条的底色
        mPaint.setColor(getResources().getColor(R.color.progress_bg));
        //画进度条的底
        canvas.drawRoundRect(new RectF(0, 0, mWidth, mHeight), mHeight / 2, mHeight / 2, mPaint);
        //设置进度的颜色
        mPaint.setColor(getResources().getColor(R.color.c_2d82e1));
        //画进度
        canvas.drawRoundRect(new RectF(0, 0,
                mWidth * currentCount / maxCount, mHeight), mHeight / 2, mHeight / 2, mPaint);
        //画进度最前端的小圆
        canvas.drawArc(new RectF(0, 0, mHeight, mHeight), 0, 360, true, mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //测量宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // Under EXACTLY or AT_MOST the width is whatever size the parent offers; under
            // UNSPECIFIED it is 0.
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }
        //测量高度
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // Only EXACTLY uses the given height; otherwise the bar is 15 dp tall, which is 45 px
            // at density 3.0.
            mHeight = dp2px(mContext, 15);
        } else {
            mHeight = heightSize;
        }
        //设置测量的宽和高
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 设置最大值，Float类型
     *
     * @param maxCount 最大值
     */
    public void setMaxCount(float maxCount) {
        // maxCount is the divisor in onDraw, so a larger value gives a narrower fill.
        this.maxCount = maxCount;
    }

    /**
     * 设置当前值，Float类型
     *
     * @param currentCount 当前值
     */
    public void setCurrentCount(float currentCount) {
        // Used as the numerator of the fill width, so currentCount equal to maxCount fills the
        // full width.
        this.currentCount = currentCount;
    }

    /**
     * 获取当前设置的最大值
     *
     * @return 当前设置的最大值
     */
    public float getMaxCount() {
        return maxCount;
    }

    /**
     * 获取当前的值
     */
    public float getCurrentCount() {
        return currentCount;
    }

    /**
     * 根据设置的上下文以及dp值，通过dp值与px值之间的关系，换算出实际象素（px）并截断为整数后输出
     *
     * @param context 上下文，一般为当前的activity
     * @param dp      输入要转换dp值
     * @return dp值对应的像素（px）值
     */
    public int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
