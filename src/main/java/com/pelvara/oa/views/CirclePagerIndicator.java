/*
 * Draws a row of outlined circles plus one filled circle whose x position follows a scroll offset,
 * so it works as a page indicator for a ViewPager. The constructor reads the fill and stroke
 * colours from styled attributes and sizes everything from screen density. setViewPager must run
 * before onScrolled, because onScrolled reads the pager's width. Until a pager with an adapter is
 * attached, three circles are drawn and measured; after that, circleCount is used.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.oa.R;

public class CirclePagerIndicator extends View {

	private int width = 15;
	private int rectHeight = 1;

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager viewFlow;
	private int currentScroll = 0;
	private int flowWidth = 0;
	private int oneDip = 0;

	private int circleCount = 1;//圆点个数
	private int circleRadius = 0;

	public CirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int fillColor = a.getColor(0, 0xFFFFFFFF);
		int strokeColor = a.getColor(1, 0xFFFFFFFF);
		// All sizes are dp rounded to pixels. At density 2: width=40, rectHeight=2, oneDip=2 and
		// circleRadius=40/5-2=6, so circle spacing is width-3*oneDip=34.
		width = (int) (20 * this.getResources().getDisplayMetrics().density + 0.5f);
		rectHeight = (int) (1 * this.getResources().getDisplayMetrics().density + 0.5f);
		oneDip = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f);
		circleRadius = width / 5 - oneDip;
		initColors(fillColor, strokeColor);

		a.recycle();
	}

	private void initColors(int fillColor, int strokeColor) {
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(1 * oneDip);
		mPaintStroke.setColor(strokeColor);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(fillColor);

	}

	public void setCircleCount(int count) {
		circleCount = count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws three placeholder circles while no adapter-backed pager is attached.
		int count = 3;
		if (viewFlow != null && viewFlow.getAdapter() != null) {
			count = circleCount;
		}

		int first = 0;
		int end = 0;

		for (int i = 0; i < count; i++) {
			if (i == 0)
				first = width * i + getPaddingLeft();
			else if (i == count - 1)
				end = width * i + getPaddingLeft();
			// Centres sit on the top padding line, one spacing apart starting at the left padding.
			canvas.drawCircle((width - 3 * oneDip) * i + getPaddingLeft(), getPaddingTop(), circleRadius, mPaintStroke);
		}
		// Scales the pager scroll to circle spacing. With scroll 2500, spacing 34 and pager width
		// 1000, offsetLeft is 2500*34/1000=85.
		int offsetLeft = (flowWidth != 0) ? currentScroll * (width - 3 * oneDip) / flowWidth : 0;
		int left = 0;
		// Out of range positions wrap around to the opposite end
		if (offsetLeft + getPaddingLeft() < first)
			left = end;
		else if (offsetLeft + getPaddingLeft() > end)
			left = first;
		else
			left = offsetLeft + getPaddingLeft();
		// Radius width/5 is one dip larger than the outline radius, so the fill covers the stroke.
		canvas.drawCircle(left, getPaddingTop(), width / 5, mPaintFill);
	}

	public void onSwitched(View view, int position) {
	}

	public void setViewPager(ViewPager view) {
		viewFlow = view;
		flowWidth = viewFlow.getWidth();
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Adding circleCount*80 pager widths keeps negative scroll values non-negative before the
		// modulo, folding scroll into one cycle of all pages. With 3 pages of width 1000 and
		// h=-500, the result is 239500%3000=2500.
		currentScroll = (h + circleCount * 80 * viewFlow.getWidth()) % (viewFlow.getWidth() * circleCount);
		flowWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

	}

	private int measureWidth(int measureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = 3;
			if (viewFlow != null && viewFlow.getAdapter() != null) {
				count = circleCount;
			}
			// With 3 circles, radius 6, spacing 34 and no padding, the wrap width is 12+68-3=77.
			if (count > 1)
				result = circleRadius * 2 + (count - 1) * (width - 3 * oneDip) + getPaddingLeft() - circleRadius / 2;
			else
				result = width - 3 * oneDip + getPaddingLeft();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Wrap height is a fixed 5 pixels plus vertical padding.
			result = (5 + getPaddingTop() + getPaddingBottom());
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

}
