/*
 * Lays its children out as a grid of square cells, left to right and then row by row. In column
 * mode the column width is fixed and the total width is derived from it; otherwise the width comes
 * from the parent and the column width is recomputed to fill it. onMeasure measures every child at
 * exactly the cell size, records the child count and sets the height from the visible children.
 * onLayout then reuses that count and column width, so it depends on a measure pass first. The
 * setters only change fields and take effect on the next measure.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.uicomp.R;

public class CustomGridLayout extends ViewGroup {
	
	private Context mContext;
	//列数
	private int mColumnNum = 4;
	//列的宽度
	private int mColumnWidth = 120;
	//列间的间距 
	private int mColumnSpace = 15;
	//行间的间距
	private int mLineSpace = 15;
	//模式，一共有两种，第一种是以列宽定义尺寸，另外一种是以列的个数控制尺寸。默认true
	private boolean mColumnMode = true;
	//子view的数量
	private int mChildCount = 0;
	//行数
	private int mLineNum;

	public CustomGridLayout(Context context) {
		super(context);
		mContext = context;
	}
	
	public CustomGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
        		R.styleable.ImageGridLayout, defStyle, 0);
        // The fallback values match the field defaults, so an XML attribute that is left out
        // behaves like the plain constructor.
        mColumnNum = typedArray.getInteger(R.styleable.ImageGridLayout_column_num, 4);
        mColumnWidth = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 120);
        mColumnSpace = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mLineSpace = typedArray.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mColumnMode = typedArray.getBoolean(R.styleable.ImageGridLayout_column_mode, true);
        typedArray.recycle();
	}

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
	
	public boolean isColumnMode(){
		return mColumnMode;
	}

	public int getLineNum() {
		return mLineNum;
	}

	public void setColumnNum(int columnNum) {
		this.mColumnNum = columnNum;
	}

	public void setColumnWidth(int columnWidth) {
		this.mColumnWidth = columnWidth;
	}

	public void setColumnSpace(int columnSpace) {
		this.mColumnSpace = columnSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.mLineSpace = lineSpace;
	}

	public void setColumnMode(boolean columnMode) {
		this.mColumnMode = columnMode;
	}

	public void setLineNum(int lineNum) {
		this.mLineNum = lineNum;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//专门获取用子控件的宽度
		int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (!mColumnMode) {
			// For example, a width of 500 with 4 columns and spacing 15 gives (500 - 45) / 4 = 113
			// after integer division.
			mColumnWidth = (contentWidth - (mColumnNum - 1) * mColumnSpace) / mColumnNum ;
		}
		// Using the column width for both specs makes every child square.
		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		// Stored for onLayout, which iterates over exactly this many children.
		this.mChildCount = getChildCount();
		measureChildren(newWidthMeasureSpec, newHeightMeasureSpec);
		
		setMeasuredDimension(getRealWidth(contentWidth), getRealHeight());
	}

	private int getRealHeight() {
		// Counts only visible children; for example, 5 visible children with 4 columns and width
		// 120 give 2 lines and a height of 2 * 120 + 15 = 255.
		int count = getVisableChildCount();
		if (count %  mColumnNum == 0) {
			mLineNum = count /  mColumnNum;
		}else {
			mLineNum = count /  mColumnNum +1;
		}
		return mColumnWidth * mLineNum + (mLineNum -1) * mLineSpace;
	}

	private int getVisableChildCount(){
		int childCounts = 0;
		int totalCount = getChildCount();
		for (int i = 0; i < totalCount; i++) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				childCounts ++;
			}
		}
		return childCounts;
	}
	
	
	private int getRealWidth(int contentWidth){
		if (mColumnMode == true) {
			// With the defaults this is 4 * 120 + 3 * 15 = 525.
			return mColumnWidth * mColumnNum + (mColumnNum - 1) * mColumnSpace;
		}else {
			return contentWidth;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nextX = 0;
		int nextY = 0;
		for (int i = 0; i < mChildCount; i++) {
			View child = getChildAt(i);
			// Every mColumnNum-th child starts a new row, moving down one cell plus the line
			// spacing; positions start at 0,0 relative to this view.
			if (i % mColumnNum == 0 && i != 0) {
				// 换行
				nextX = 0;
				nextY += mColumnWidth + mLineSpace;
			}
			child.layout(nextX, nextY, nextX + mColumnWidth, nextY + mColumnWidth);
			nextX = nextX + mColumnWidth + mColumnSpace;
		}
	}
	
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Wraps the incoming params as plain ViewGroup.LayoutParams.
        return new LayoutParams(p);
    }
}
