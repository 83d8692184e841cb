/*
 * Lays out a row as the optional header stacked above the item, both at the row's full width. Each
 * child gets an exact height when its layout params give a positive one and is unconstrained
 * otherwise, so a 40-pixel header over a 60-pixel item makes a 100-pixel row.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for StickyListHeaders 1.x: one row of the list, the row view of the adapter (item)
 * with, at the start of a section, the section's header above it (header, else null).
 */
public class WrapperView extends ViewGroup {

    /** The adapter's row view. */
    public View item;
    /** The section header shown above the row, or null. */
    public View header;

    public WrapperView(Context context) {
        super(context);
    }

    void update(View newItem, View newHeader) {
        if (item != newItem) {
            if (item != null) {
                removeView(item);
            }
            item = newItem;
            if (newItem != null) {
                ViewGroup parent = (ViewGroup) newItem.getParent();
                if (parent != null && parent != this) {
                    parent.removeView(newItem);
                }
                if (newItem.getParent() == null) {
                    addView(newItem);
                }
            }
        }
        if (header != newHeader) {
            if (header != null) {
                removeView(header);
            }
            header = newHeader;
            if (newHeader != null) {
                ViewGroup parent = (ViewGroup) newHeader.getParent();
                if (parent != null && parent != this) {
                    parent.removeView(newHeader);
                }
                if (newHeader.getParent() == null) {
                    addView(newHeader);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        if (header != null) {
            LayoutParams params = header.getLayoutParams();
            int spec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            header.measure(childWidth, spec);
            height += header.getMeasuredHeight();
        }
        if (item != null) {
            LayoutParams params = item.getLayoutParams();
            int spec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            item.measure(childWidth, spec);
            height += item.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int top = 0;
        if (header != null) {
            header.layout(0, 0, width, header.getMeasuredHeight());
            top = header.getMeasuredHeight();
        }
        if (item != null) {
            item.layout(0, top, width, top + item.getMeasuredHeight());
        }
    }
}
