/*
 * Draws an animated water-wave background made of two filled wave shapes in different colours that
 * share one horizontal offset. The second wave has opposite phase and twice the height of the
 * first. onSizeChanged works out how many periods to draw and puts the baseline at four fifths of
 * the height. startWaveAnimation runs a repeating linear animator that slides the offset from 0 to
 * one wavelength every 3 seconds and redraws on each frame. Because the pattern repeats every
 * period, the wrap back to 0 shows no jump. Detaching cancels the animator.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.R;

public class WaveView extends View {

    private int mScreenWidth;
    private int mScreenHeight;
    private int mWaveCount;
    /**
     * One full wave period in pixels. It is also the animator's range, so each loop wraps after
     * exactly one period.
     */
    private int mWaveLength = 1000;
    /**
     * Current horizontal shift, from 0 up to mWaveLength.
     */
    private int mOffset;
    private int mCenterY;

    private Path mPath2 = new Path();
    private Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path mPath3;
    private Paint mPaint3;

    private ValueAnimator animator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint2.setColor(getResources().getColor(R.color.agora_wave2));
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

        mPath3 = new Path();
        mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint3.setColor(getResources().getColor(R.color.agora_wave3));
        mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath2.reset();
        //从左都右移动，所以起点需要从维度之外的地方开始
        mPath2.moveTo(-mWaveLength + mOffset, mCenterY); //将Path移动到开始波形绘制的点
        for (int i = 0; i < mWaveCount; i++) {
            // Each iteration adds one period as two quadratic segments: a dip whose control point
            // is 60px below the baseline (y grows downward), then a rise 60px above it. Quadratic
            // curves reach only half of that, 30px. With length 1000 and offset 0, iteration 0
            // runs from -1000 to -500 and then to 0.
            mPath2.quadTo((-mWaveLength * 3 / 4) + (i * mWaveLength) + mOffset, mCenterY + 60,
                    (-mWaveLength / 2) + (i * mWaveLength) + mOffset, mCenterY);
            mPath2.quadTo((-mWaveLength / 4) + (i * mWaveLength) + mOffset, mCenterY - 60,
                    (i * mWaveLength) + mOffset, mCenterY);
        }

        // Dropping to the bottom corners and closing the path turns the wave line into a filled
        // region beneath it.
        mPath2.lineTo(mScreenWidth, mScreenHeight);
        mPath2.lineTo(0, mScreenHeight);
        mPath2.close();
        canvas.drawPath(mPath2, mPaint2);


        mPath3.reset();
        //从左都右移动，所以起点需要从维度之外的地方开始
        mPath3.moveTo(-mWaveLength + mOffset, mCenterY); //将Path移动到开始波形绘制的点
        for (int i = 0; i < mWaveCount; i++) {
            // Same geometry with the control points flipped and doubled, so this wave is opposite
            // in phase, twice as tall, and drawn over the first.
            mPath3.quadTo((-mWaveLength * 3 / 4) + (i * mWaveLength) + mOffset, mCenterY - 120,
                    (-mWaveLength / 2) + (i * mWaveLength) + mOffset, mCenterY);
            mPath3.quadTo((-mWaveLength / 4) + (i * mWaveLength) + mOffset, mCenterY + 120,
                    (i * mWaveLength) + mOffset, mCenterY);
        }


        mPath3.lineTo(mScreenWidth, mScreenHeight);
        mPath3.lineTo(0, mScreenHeight);
        mPath3.close();
        canvas.drawPath(mPath3, mPaint3);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenHeight = h;
        mScreenWidth = w;
        // The integer division truncates first. For width 1080: 1080 / 1000 = 1, plus 1.5 gives
        // 2.5, which rounds to 3 periods, spanning -1000 + offset to 2000 + offset and covering
        // the screen.
        mWaveCount = (int) Math.round(mScreenWidth / mWaveLength + 1.5);
        // The baseline sits at 80% of the height; a view 500px tall puts it at y = 400.
        mCenterY = mScreenHeight * 4 / 5;
    }

    public void startWaveAnimation() {
        animator = ValueAnimator.ofInt(0, mWaveLength);
        // One wavelength every 3000 ms, so a 1000px period moves at about 333 px per second.
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // postInvalidate requests the redraw that picks up the new offset.
                mOffset = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }
}
