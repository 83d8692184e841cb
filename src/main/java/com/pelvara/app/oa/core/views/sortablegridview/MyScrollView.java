/*
 * Acts as DragGridView's drag-state and scroll listener: while a child drag is active it stops
 * intercepting touches so the grid keeps its moves, and it smooth-scrolls by each step the grid
 * reports.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义scrollview 用于拖拽item到scrollview底部 可自动滚动
 */
public class MyScrollView extends ScrollView implements DragGridView.DragStateChangeListener, DragGridView.OnImageScrollListener {

    private boolean childOnScroll = false;
    private boolean scrollable = true;


    public MyScrollView(Context context) {
        super(context, null);
    }

    public MyScrollView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MyScrollView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void notifyDragStateChanged(boolean childDragable) {
        childOnScroll = childDragable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (childOnScroll)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(int space) {
        smoothScrollBy(0, space);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling disabled it returns true without calling super, so events are consumed
        // but nothing scrolls.
        return !scrollable || super.onTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
