/*
 * Draws a row of outlined page dots with one filled dot that slides between them as a ViewPager
 * scrolls. Both initData and onCountChange store the page count and offset, and the first dot's x
 * position is worked out again whenever the width or count changes. Each scroll callback stores
 * the pager position, shifted by pageOffset, and the fraction scrolled, then redraws. onDraw
 * places every dot from these shared fields, so initData must be called before any dots appear.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.lib.sdk.utils.Utils;

public class EmotionPagerIndicator extends View {

    /**
     * X of the first dot. It centres the span of (pageCount - 1) gaps in the view's width.
     * Example: width 300, 4 pages, divWidth 45 gives (300 - 135) / 2 = 82, so the dots sit at 82,
     * 127, 172 and 217.
     */
    private int beginCircle;
    private int pageCount;
    private int pageOffset;
    private int width;
    private float positionOffset;

    private int bgColor = Color.parseColor("#CCCCCC");
    private int circleColor = Color.parseColor("#CCCCCC");
    private int divWidth = Utils.dp2px(15.0F);
    private int bgR = Utils.dp2px(3.0F);
    private int circleR = Utils.dp2px(4.0F);
    private int currentPosition = 0;

    private Paint paint = new Paint();

    public EmotionPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps the pager position to a dot index by subtracting pageOffset. Example: with pageOffset
     * 3, pager page 5 lights dot 2, so the pager can hold pages before this indicator's range.
     */
    private void invalidateValue(float positionOffset, int position) {
        this.positionOffset = positionOffset;
        this.currentPosition = position - pageOffset;
        invalidate();
    }

    public void initData(ViewPager pager, int pageCount, int pageOffset) {
        this.pageCount = pageCount;
        this.pageOffset = pageOffset;
        // Width can still be 0 if this runs before the first measure; onMeasure recomputes
        // beginCircle with the real width.
        this.beginCircle = (width - (pageCount - 1) * divWidth) / 2;

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                invalidateValue(positionOffset, position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        invalidate();
    }

    /**
     * Sends the filled dot back to the first dot with no partial offset, so a changed page count
     * never leaves it past the new last dot.
     */
    public void onCountChange(int pageCount, int pageOffset) {
        this.pageCount = pageCount;
        this.pageOffset = pageOffset;
        this.beginCircle = (width - (pageCount - 1) * divWidth) / 2;
        currentPosition = 0;
        positionOffset = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw background circles
        paint.setColor(bgColor);
        paint.setStrokeWidth(Utils.dp2px(1.0F));
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(beginCircle + divWidth * i, getHeight() / 2, bgR, paint);
        }

        //draw current circle
        paint.setColor(circleColor);
        paint.setStrokeWidth(Utils.dp2px(1.0F));
        paint.setStyle(Paint.Style.FILL);
        // Example: beginCircle 82, divWidth 45, currentPosition 1 and positionOffset 0.5 give x =
        // 82 + 45 + 22.5 = 149.5, halfway between dots 1 and 2.
        canvas.drawCircle(beginCircle + currentPosition * divWidth + divWidth * positionOffset, getHeight() / 2, circleR, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        beginCircle = (width - (pageCount - 1) * divWidth) / 2;
    }
}
