/*
 * Lays out visible children in a grid of square cells, left to right, starting a new row after
 * every mColumnNum cells. onMeasure runs first: it fixes the cell size (derived from the available
 * width when column mode is off), measures every child at exactly that size, stores the child
 * count, and reports the grid's own size. onLayout then places children using the count and cell
 * size from the last measure pass, so it depends on that call order. Setters only change fields
 * and take effect on the next measure pass.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.lib.design.R;

public class CustomGridLayout extends ViewGroup {

    // 每行图片数量
    private int mColumnNum = 4;
    // 每张图片的宽度
    private int mColumnWidth = 230;
    // 图片后的空隙
    private int mColumnSpace = 15;
    // 竖方向空隙
    private int mLineSpace = 15;
    // 行数
    private int mLineNum;


    /**
     * When true, the reported width is built from mColumnWidth and mColumnNum. When false,
     * onMeasure recomputes mColumnWidth from the offered width, and that width is reported
     * unchanged.
     */
    private boolean mColumnMode = true;

    /**
     * Set in onMeasure and read by onLayout, so layout covers only the children counted at the
     * last measure.
     */
    private int mChildCount = 0;

    public CustomGridLayout(Context context) {
        super(context);
    }


    public CustomGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The fallback values match the field initialisers. The TypedArray is recycled right after
        // the reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout, defStyle, 0);
        mColumnNum = typedArray.getInteger(R.styleable.ImageGridLayout_column_num, 4);
        mColumnWidth = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 230);
        mColumnSpace = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mLineSpace = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mColumnMode = typedArray.getBoolean(R.styleable.ImageGridLayout_column_mode, true);
        typedArray.recycle();
    }

    /**
     * 不处理子类LayoutParams属性
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Wraps any incoming params as plain ViewGroup.LayoutParams, so subclass fields such as
        // margins are dropped.
        return new LayoutParams(p);
    }


    public int getColumnNum() {
        return mColumnNum;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getLineNum() {
        return mLineNum;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public boolean isColumnMode() {
        return mColumnMode;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are relative to this view and start at 0,0, so l, t and padding are not
        // applied.
        int nTop = 0;
        int nLeft = 0;
        int nIndex = 0;
        for (int i = 0; i < mChildCount; i++) {
            View childView = getChildAt(i);
            // Hidden or gone children take no cell, because nIndex counts only placed children.
            if (childView.getVisibility() != View.VISIBLE)
                continue;
            // 一行放不下了
            if (nIndex % mColumnNum == 0 && nIndex != 0) {
                nTop = nTop + mColumnWidth + mLineSpace;
                nLeft = 0;
            }
            // The bottom also uses mColumnWidth, so every cell is square.
            childView.layout(nLeft, nTop, nLeft + mColumnWidth,
                    nTop + mColumnWidth);
            nLeft = nLeft + mColumnWidth + mColumnSpace;
            nIndex++;
        }
    }


    /**
     * Rounds the row count up over visible children. For example, 5 visible with 4 columns gives 2
     * rows and a height of 2*width + 1*lineSpace. With no visible children, mLineNum is 0 and the
     * result is 0. An mColumnNum of 0 throws ArithmeticException.
     */
    private int getRealHeight() {
        // 获取所有可见孩子的个数
        int nVisableChildCount = getVisableChildCount();

        // 几行
        if (nVisableChildCount % mColumnNum == 0)
            mLineNum = nVisableChildCount / mColumnNum;
        else
            mLineNum = nVisableChildCount / mColumnNum + 1;

        return mColumnWidth * mLineNum + mLineSpace * Math.max(mLineNum - 1, 0);
    }

    /**
     * In column mode, 4 columns of 230 with gap 15 give 4*230 + 3*15 = 965.
     */
    private int getRealWidth(int width) {
        if (mColumnMode) {
            return mColumnWidth * mColumnNum + mColumnSpace * (mColumnNum - 1);
        } else {
            return width;
        }

    }

    /**
     * Reads getChildCount live instead of the cached mChildCount.
     */
    private int getVisableChildCount() {
        int nVisableCount = 0;
        int nChildCount = getChildCount();
        for (int i = 0; i < nChildCount; i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() == View.VISIBLE)
                nVisableCount++;
        }

        return nVisableCount;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size set here is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (!mColumnMode) {
            // Example: width 1000, 4 columns, gap 20 gives (1000 - 60) / 4 = 235. Any remainder
            // pixels are left at the right edge. An mColumnNum of 0 throws ArithmeticException.
            mColumnWidth = (nWidth - (mColumnNum - 1) * mColumnSpace) / mColumnNum;
        }

        // EXACTLY specs force each child to the cell size, whatever its own layout params ask for.
        int widthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth,
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mColumnWidth,
                MeasureSpec.EXACTLY);

        mChildCount = getChildCount();
        // measure每个child
        measureChildren(widthSpec, heightSpec);
        // getRealHeight also updates mLineNum, so getLineNum reflects the last measure pass.
        setMeasuredDimension(getRealWidth(nWidth), getRealHeight());
    }

    public void setColumnMode(boolean mColumnMode) {
        this.mColumnMode = mColumnMode;
    }

    public void setColumnNum(int mColumnNum) {
        this.mColumnNum = mColumnNum;
    }

    public void setColumnSpace(int mColumnSpace) {
        this.mColumnSpace = mColumnSpace;
    }

    /**
     * When column mode is off, this value is overwritten on the next onMeasure.
     */
    public void setColumnWidth(int mColumnWidth) {
        this.mColumnWidth = mColumnWidth;
    }

    /**
     * The next onMeasure overwrites this value through getRealHeight.
     */
    public void setLineNum(int mLineNum) {
        this.mLineNum = mLineNum;
    }


    public void setLineSpace(int mLineSpace) {
        this.mLineSpace = mLineSpace;
    }


}
