/*
 * Arranges child views in a grid of square cells, each side equal to the column width, filled left
 * to right and then row by row. In column mode, the layout's own width comes from the column
 * count, column width and spacing. Otherwise, the column width is derived from the width the
 * parent offers. onMeasure records the child count and line count, and onLayout then uses them to
 * place each child, so layout depends on a measure pass having run first.
 */
package com.pelvara.uicomp.widget.imagelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.uicomp.R;

/**
 * 图片网格布局
 * 可以通过设置column_num、column_space和column_width等属性配置网格的列数、间距和列宽
 */
public class ImageGridLayout extends ViewGroup {

    private Context mContext;

    /**
     * 列数，默认为4
     */
    private int mColumnNum = 4;

    /**
     * 列宽，默认为120px
     */
    private int mColumnWidth = 120;

    /**
     * 每一行相邻item的间隔为30px
     */
    private int mColumnSpace = 30;

    /**
     * 每一列相邻item的间隔为30px
     */
    private int mLineSpace = 30;

    /**
     * 列模式下为true，行模式下为false
     * 列模式下，根据列宽、列数以及列间距计算布局的宽度
     * 行模式下，根据布局可用的宽度、列数以及列间距计算列宽
     */
    private boolean mColumnMode = true;

    /**
     * 当前布局中item的数量
     */
    private int mChildCount = 0;

    /**
     * 当前布局中的行数
     */
    private int mLineNum;


    public ImageGridLayout(Context context) {
        super(context);

        this.mContext = context;
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // Values set in XML replace the field defaults. Each read falls back to the same default
        // as the field when its attribute is absent, and the array is recycled once all values are
        // read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout, defStyleAttr, 0);

        mColumnNum = array.getInteger(R.styleable.ImageGridLayout_column_num, 4);

        mColumnWidth = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 120);

        mColumnSpace = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 30);

        mLineSpace = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 30);

        mColumnMode = array.getBoolean(R.styleable.ImageGridLayout_column_mode, true);

        array.recycle();
    }

    /**
     * 获取列数
     */
    public int getColumnNum() {
        return mColumnNum;
    }

    /**
     * 获取列宽，默认为120px
     */
    public int getColumnWidth() {
        return mColumnWidth;
    }

    /**
     * 获取列间距，默认为30px
     */
    public int getColumnSpace() {
        return mColumnSpace;
    }

    /**
     * 获取行间距，默认为30px
     */
    public int getLineSpace() {
        return mLineSpace;
    }

    /**
     * 获取模式
     */
    public boolean isColumnMode() {
        return mColumnMode;
    }

    /**
     * 获取行数
     */
    public int getLineNum() {
        return mLineNum;
    }

    /**
     * 设置列数，默认为4
     */
    public void setColumnNum(int mColumnNum) {
        this.mColumnNum = mColumnNum;
    }

    /**
     * 设置列宽，默认为120px
     */
    public void setColumnWidth(int mColumnWidth) {
        this.mColumnWidth = mColumnWidth;
    }

    /**
     * 设置列间距，默认为30px
     */
    public void setColumnSpace(int mColumnSpace) {
        this.mColumnSpace = mColumnSpace;
    }

    /**
     * 设置行间距，默认为30px
     */
    public void setLineSpace(int mLineSpace) {
        this.mLineSpace = mLineSpace;
    }

    /**
     * 设置模式,默认为列模式
     */
    public void setColumnMode(boolean mColumnMode) {
        this.mColumnMode = mColumnMode;
    }

    /**
     * 设置ImageGridLayout的行数
     */
    public void setLineNum(int mLineNum) {
        // getRealHeight overwrites mLineNum on every measure, so a value set here lasts only until
        // the next measure pass.
        this.mLineNum = mLineNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size measured by the superclass is replaced by the setMeasuredDimension call at the
        // end of this method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (!mColumnMode) {
            // 在行模式下，根据可用宽度计算mColumnWidth的具体值
            mColumnWidth = (widthSize - (mColumnNum - 1) * mColumnSpace) / mColumnNum;
        }

        // Both specs use the column width, so every child is measured as an exact square.
        int widthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);

        // This count is cached so that onLayout iterates over it rather than querying the children
        // again.
        mChildCount = getChildCount();
        // 使用列宽来测量子view的宽和高
        measureChildren(widthSpec, heightSpec);
        // 设置实际的宽高
        setMeasuredDimension(getRealWidth(widthSize), getRealHeight());
    }

    /**
     * 根据item数量和列数计算行数，再根据列宽以及行间距来计算实际的高度
     */
    private int getRealHeight() {

        // The line count is rounded up, so 5 children in 4 columns give 2 lines.
        if (mChildCount % mColumnNum == 0) {
            mLineNum = mChildCount / mColumnNum;
        } else {
            mLineNum = mChildCount / mColumnNum + 1;
        }
        // With no children the height is 0, which avoids the spacing term going negative when
        // mLineNum - 1 is -1.
        if (mLineNum == 0) {
            return 0;
        }
        // Example: 2 lines with column width 120 and line spacing 30 give 120*2 + 30*1 = 270.
        return mColumnWidth * mLineNum + mLineSpace * (mLineNum - 1);

    }

    /**
     * 在列模式下根据列宽的值来计算实际的宽度
     * 在行模式下根据widthSize来设置宽度
     */
    private int getRealWidth(int widthSize) {
        // Example in column mode: 4 columns of width 120 with spacing 30 give 480 + 90 = 570.
        return mColumnMode ? (mColumnWidth * mColumnNum + mColumnSpace * (mColumnNum - 1)) : widthSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are positioned relative to this view starting at 0, and no padding offset is
        // added.
        int left = 0;
        int top = 0;

        for (int i = 0; i < mChildCount; i++) {
            View view = getChildAt(i);
            // After the first child, each time i reaches a multiple of the column count, placement
            // moves down by one cell plus the line spacing and returns to the left edge. With 4
            // columns of width 120 and spacing 30, child 4 lands at top 150.
            if (i % mColumnNum == 0 && i != 0) {
                top = top + mColumnWidth + mLineSpace;
                left = 0;
            }
            view.layout(left, top, left + mColumnWidth, top + mColumnWidth);
            left = left + mColumnWidth + mColumnSpace;
        }
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {

        // Any incoming params are converted to plain ViewGroup.LayoutParams, which carry only
        // width and height.
        return new LayoutParams(p);
    }
}
