package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.pelvara.app.oa.R;

/**
 * 带最大高度限制的listview
 */
public class ConstraintHeightListView extends ListView {
    /**
     * Maximum height in pixels, used when the attribute is absent.
     */
    private float mMaxHeight = 100f;

    public ConstraintHeightListView(Context context) {
        this(context, null);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, 0, defStyleAttr);
        int numOfAttr = typedArray.getIndexCount();
        for (int i = 0; i < numOfAttr; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    // getDimension returns pixels, already converted from dp or sp.
                    mMaxHeight = typedArray.getDimension(attr, -1);
                    break;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // When the parent offers at least mMaxHeight, the height is capped with AT_MOST, so the
        // list wraps its content up to the cap. For example, a 300px cap with an 800px offer
        // measures at AT_MOST 300, while a 200px offer passes through unchanged. An unspecified
        // offer, as from a scrolling parent, is capped the same way.
        if(mMaxHeight <= realHeight || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED){
            // intValue drops the fraction, so 300.7px becomes 300.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Float.valueOf(mMaxHeight).intValue(), View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
