/*
 * Lays out its children in one row, skipping GONE ones, and stops at the first child that does not
 * fit; that child and all later ones are not shown. onMeasure adds up widths and gaps within the
 * available width and takes the tallest fitting child as the height. onLayout repeats the same fit
 * test against the real bounds, centres the placed children vertically and collapses the rest to
 * zero size. The gap starts at 5 dp.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in one line, with a gap between them; children that do not
 * fit in the width are left out.
 */
public class SingleLineLayout extends ViewGroup {

    private int itemSpacing;

    public SingleLineLayout(Context context) {
        this(context, null);
    }

    public SingleLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemSpacing = (int) (5 * getResources().getDisplayMetrics().density);
    }

    /**
     * The gap between children, in pixels.
     */
    public void setItemMargin(int px) {
        itemSpacing = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child fits; otherwise the limit is the given size minus the
        // horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The gap counts before every child but the first. Example: gap 10, children 40 and 50
            // wide, limit 95: the first uses 40, the second needs 60, and 100 > 95, so only the
            // first is counted.
            int childWidth = child.getMeasuredWidth() + (usedWidth > 0 ? itemSpacing : 0);
            if (usedWidth + childWidth > maxWidth) {
                // The loop stops at the first misfit, so a narrower child later in the list is not
                // tried; onLayout follows the same rule.
                break;
            }
            usedWidth += childWidth;
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize lets an EXACTLY or AT_MOST size from the parent override the summed content
        // size.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int contentHeight = b - t - getPaddingTop() - getPaddingBottom();
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // x equals the left padding only until a child with some width has been placed, and no
            // gap is added before that point.
            int left = x == getPaddingLeft() ? x : x + itemSpacing;
            // Once one child fails to fit, full stays set so every later child is hidden too.
            if (full || left + child.getMeasuredWidth() > maxRight) {
                full = true;
                // A zero-size layout keeps a left-out child from taking space or showing.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Children shorter than the content height are centred vertically in it.
            int top = getPaddingTop() + (contentHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth();
        }
    }
}
