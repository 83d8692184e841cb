/*
 * Reserves room after each item through getItemOffsets and draws the divider drawable into that
 * room in onDraw, using the orientation fixed at construction. The drawable comes from
 * android.R.attr.listDivider of the context's theme. If the theme has none, nothing is drawn and
 * no room is reserved.
 */
package com.pelvara.app.oa.core.views.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the items of a linear list, inset by the given margins.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;
    private final Rect mInset = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Null when the theme defines no list divider; both callbacks check for that.
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    /**
     * Insets in pixels; for a vertical list left and right shorten each line, for a horizontal
     * one top and bottom.
     */
    public void setInset(int left, int top, int right, int bottom) {
        mInset.set(left, top, right, bottom);
    }

    /**
     * setPadding and setMargin both just call setInset.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        setInset(left, top, right, bottom);
    }

    public void setMargin(int left, int top, int right, int bottom) {
        setInset(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only attached children are visited, so dividers are drawn for the rows currently laid
        // out.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // The divider starts below the item's bottom margin and follows the item's
                // translation, so it moves with rows that are being animated. For example, bottom
                // 300, margin 8 and translationY 0 give top 308.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // It spans the list's padded width minus the left and right insets; e.g. width
                // 1080, no padding and insets 48 and 0 draw from 48 to 1080.
                mDivider.setBounds(parent.getPaddingLeft() + mInset.left, top,
                        parent.getWidth() - parent.getPaddingRight() - mInset.right, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mInset.top,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - mInset.bottom);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            // The gap equals the drawable's intrinsic height and is left after every item, the
            // last one included.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
