/*
 * Lays out its children as equal square cells in a grid of a fixed number of columns, filling each
 * row left to right before moving down. In column mode each cell has a fixed width, and the view's
 * width is worked out from the columns. Otherwise the cell width is worked out from the width
 * available. The height always comes from the number of rows needed for the children. onMeasure
 * stores the child count and row count, and onLayout relies on them.
 */
package com.pelvara.design.widget.imagelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.lib.design.R;

public class ImageGridLayout extends ViewGroup {

    /**
     * Default values in raw pixels. Only the one-argument constructor keeps them, since the others
     * read attributes.
     */
    private int mColumnNum = 4;
    private int mColumnWidth = 120;
    private int mColumnSpace = 30;
    private int mLineSpace = 30;
    private boolean mColumnMode = true;
    private int mChildCount = 0;
    /**
     * Number of rows, recomputed on every measure pass; a value set through setLineNum is replaced
     * there.
     */
    private int mLineNum;

    public int getColumnNum() {
        return mColumnNum;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public boolean isColumnMode() {
        return mColumnMode;
    }

    public int getLineNum() {
        return mLineNum;
    }

    /**
     * The setters only store the value. They are used at the next measure or layout pass.
     */
    public void setColumnNum(int columnNum) {
        mColumnNum = columnNum;
    }

    public void setColumnWidth(int columnWidth) {
        mColumnWidth = columnWidth;
    }

    public void setColumnSpace(int columnSpace) {
        mColumnSpace = columnSpace;
    }

    public void setLineSpace(int lineSpace) {
        mLineSpace = lineSpace;
    }

    public void setColumnMode(boolean columnMode) {
        mColumnMode = columnMode;
    }

    public void setLineNum(int lineNum) {
        mLineNum = lineNum;
    }

    public ImageGridLayout(Context context) {
        super(context);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout, defStyleAttr, 0);
        mColumnNum = ta.getInteger(R.styleable.ImageGridLayout_column_num, 4);
        // The fallbacks 120 and 30 are used as pixel values because getDimensionPixelSize returns
        // pixels.
        mColumnWidth = ta.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 120);
        mColumnSpace = ta.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 30);
        mLineSpace = ta.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 30);
        mColumnMode = ta.getBoolean(R.styleable.ImageGridLayout_column_mode, true);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (!mColumnMode) {
            // Example: width 1080, 4 columns, spacing 30 and no padding gives (1080 - 90) / 4 =
            // 247, with integer division dropping the remainder. mColumnNum must be positive here
            // and in the row maths below.
            mColumnWidth = (width - (mColumnNum - 1) * mColumnSpace
                    - getPaddingLeft() - getPaddingRight()) / mColumnNum;
        }
        int childSpecW = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        // The cells are square, so the column width is used for both the width and the height.
        int childSpecH = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        mChildCount = getChildCount();
        measureChildren(childSpecW, childSpecH);
        setMeasuredDimension(getRealWidth(width), getRealHeight());
    }

    private int getRealHeight() {
        // Rounds up. Example: 5 children in 4 columns need 2 rows, and 0 children need 0 rows.
        if (mChildCount % mColumnNum == 0) {
            mLineNum = mChildCount / mColumnNum;
        } else {
            mLineNum = (mChildCount / mColumnNum) + 1;
        }
        // Continuing the example: 2 rows of 247 plus one gap of 30 gives 524 plus vertical
        // padding. With no rows, Math.max keeps the gap count at 0 rather than -1.
        return mLineNum * mColumnWidth + Math.max(mLineNum - 1, 0) * mLineSpace + getPaddingTop() + getPaddingBottom();
    }

    private int getRealWidth(int width) {
        return mColumnMode
                ? mColumnNum * mColumnWidth + (mColumnNum - 1) * mColumnSpace + getPaddingLeft() + getPaddingRight()
                : width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        // Uses the child count stored by the last onMeasure, so measure must run before layout.
        for (int i = 0; i < mChildCount; i++) {
            View child = getChildAt(i);
            // A new row starts every mColumnNum children. The left edge returns to the padding,
            // and top moves down by one cell plus the line spacing.
            if (i % mColumnNum == 0 && i != 0) {
                left = getPaddingLeft();
                top += mColumnWidth + mLineSpace;
            }
            child.layout(left, top, left + mColumnWidth, top + mColumnWidth);
            left += mColumnWidth + mColumnSpace;
        }
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }
}
