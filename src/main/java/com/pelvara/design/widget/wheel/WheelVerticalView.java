/*
 * Draws the wheel vertically: the current item is centred, neighbours stack one item height apart,
 * and all of them shift by the drag offset. Two fixed dividers frame the centre slot. The item
 * height comes from measuring the adapter's first item once and caching it. The view's height is
 * that times the visible count unless the parent fixes or caps it. One item view per slot is kept
 * and handed back to the adapter on each draw.
 */
package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical wheel: the current item sits in the middle between two divider lines, with the
 * neighbouring items above and below it.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Cached once positive; nothing here clears it, so a later adapter keeps the first measured
     * height.
     */
    private int mItemHeight = 0;
    /**
     * One reusable view per drawn slot, indexed by the slot's offset plus half.
     */
    private View[] mItemViews = new View[0];
    private final Paint mDividerPaint;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(Color.parseColor("#DDDDDD"));
        // Stroke width set to density pixels, which is one dp.
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Height of the first item, measured once; 40dp while there are no items.
     */
    @Override
    protected int getItemDimension() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
            View view = mViewAdapter.getItem(0, null, null);
            if (view != null) {
                // Measured unconstrained, giving item 0's natural height. If that is 0 the cache
                // stays 0, and the next call measures again.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = view.getMeasuredHeight();
            }
        }
        // Fallback of 40 dp, for example 80 px at density 2.
        return mItemHeight > 0 ? mItemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 60 px items × 5 visible = 300; under AT_MOST 250 this becomes 250, and EXACTLY
        // uses the given size.
        int height = getItemDimension() * getVisibleItems();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemDimension();
        int width = getWidth();
        // Top of the centre slot: with height 300 and 60 px items it is 120.
        int centerTop = (getHeight() - itemHeight) / 2;
        // One extra slot on each side: 5 visible gives half 3, so 7 slots, letting items dragged
        // in from the edges be drawn.
        int half = getVisibleItems() / 2 + 1;
        if (mItemViews.length != half * 2 + 1) {
            mItemViews = new View[half * 2 + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            // Passes the slot's previous view for reuse; a null from the adapter just leaves the
            // slot empty.
            View view = mViewAdapter.getItem(index, mItemViews[i + half], null);
            mItemViews[i + half] = view;
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // Slot i is drawn at centerTop + i × itemHeight + offset: with the numbers above, slot
            // -1 sits at 60 plus the drag offset.
            canvas.translate(0, centerTop + i * itemHeight + mScrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Dividers bound the centre slot and ignore the drag offset, so items slide past them.
        canvas.drawLine(0, centerTop, width, centerTop, mDividerPaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mDividerPaint);
    }
}
