/*
 * Draws a row of outlined circles and one filled circle whose position follows a pager's
 * horizontal scroll. setCircleCount sets how many circles there are and asks for a new measure,
 * and setViewPager stores the pager. The pager's scroll offsets arrive through onScrolled, which
 * stores the wrapped scroll and the pager width that onDraw turns into the dot's offset. Every
 * size comes from a 20dp unit computed once in the constructor.
 */
package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles under a pager with a filled dot that follows the pager's scroll position.
 */
public class CirclePagerIndicator extends View {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewFlow;
    private int currentScroll = 0;
    private int flowWidth = 0;
    /**
     * 20dp rounded to pixels; the dot radius is a fifth of it, and an outline circle is one dip
     * smaller. At density 2 that is width 40, oneDip 2, circleRadius 6 and a dot radius of 8.
     */
    private final int width;
    private final int oneDip;
    private final int circleRadius;

    private int circleCount = 1;

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        width = (int) (20 * density + 0.5f);
        oneDip = (int) (density + 0.5f);
        circleRadius = width / 5 - oneDip;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(oneDip);
        mPaintStroke.setColor(0xFFCCCCCC);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF999999);
    }

    public void setCircleCount(int count) {
        circleCount = count;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        viewFlow = view;
        // getWidth() is 0 before layout; onScrolled reads it again.
        flowWidth = viewFlow.getWidth();
        invalidate();
    }

    /**
     * Called by the pager with its scroll offset; the offset is taken modulo the width of all
     * pages.
     */
    public void onScrolled(int h, int v, int oldh, int oldv) {
        if (viewFlow == null || viewFlow.getWidth() == 0 || circleCount == 0) {
            return;
        }
        // The added circleCount * 80 page widths keep the sum positive for negative offsets before
        // the modulo. With 3 circles on a 1000px pager, h = 2500 stays 2500 and h = -500 wraps to
        // 2500.
        currentScroll = (h + circleCount * 80 * viewFlow.getWidth()) % (viewFlow.getWidth() * circleCount);
        flowWidth = viewFlow.getWidth();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Distance between circle centres; 34px at density 2.
        int spacing = width - 3 * oneDip;
        int top = getPaddingTop() + width / 5;
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(spacing * i + getPaddingLeft() + width / 5, top, circleRadius, mPaintStroke);
        }
        // Multiplying before dividing keeps integer precision. Scroll 1500 on a 1000px pager with
        // spacing 34 gives 51, halfway between the second and third circles. The zero check covers
        // a pager that had not been laid out yet.
        int offsetLeft = flowWidth != 0 ? currentScroll * spacing / flowWidth : 0;
        canvas.drawCircle(offsetLeft + getPaddingLeft() + width / 5, top, width / 5, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding, plus one spacing per gap between circles, plus the dot's diameter. The max
        // keeps a count of zero from going negative.
        int desiredWidth = getPaddingLeft() + getPaddingRight() + Math.max(circleCount - 1, 0) * (width - 3 * oneDip)
                + 2 * (width / 5);
        int desiredHeight = getPaddingTop() + getPaddingBottom() + 2 * (width / 5);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }
}
