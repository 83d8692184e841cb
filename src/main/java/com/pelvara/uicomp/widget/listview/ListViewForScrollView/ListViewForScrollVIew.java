/*
 * Measures the list against an AT_MOST height bound that is effectively unbounded. The list
 * therefore reports the full height of all its items instead of scrolling.
 */
package com.pelvara.uicomp.widget.listview.ListViewForScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可嵌套在ScrollView中使用、展开显示全部item的ListView
 */

public class ListViewForScrollVIew extends ListView {
    public ListViewForScrollVIew(Context context) {
        super(context);
    }

    public ListViewForScrollVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The maximum integer is shifted right by two because a MeasureSpec keeps its mode in the
        // top two bits, leaving 30 bits for the size.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
