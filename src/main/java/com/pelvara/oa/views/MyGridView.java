/*
 * Extends GridView to measure itself at the full height of all its rows, to swallow drag moves,
 * and to report a finger lifted over empty space to a TouchBlankPositionListener.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    TouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST the grid
        // takes the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST)); // 高度不受限，展开全部条目
    }

    /**
     * 设置GridView空白区域触摸监听者
     *
     * @param listener
     */
    public void setOnTouchBlankPositionListener(
            TouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action=ev.getAction();
        // Move events are reported as handled and never reach the grid or its children, so
        // dragging does nothing.
        if(action== MotionEvent.ACTION_MOVE){
            return true;
        }
        return  super.dispatchTouchEvent(ev);
    }

    /**
     * 抬起点落在空白区域时交给监听者处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != mTouchBlankPosListener) {

            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // pointToPosition gives INVALID_POSITION when no item lies under the point;
                    // the listener's result then becomes the return value.
                    final int touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (touchPosition == INVALID_POSITION) {
                        return mTouchBlankPosListener.onBlankTouched();
                    }
                    break;
            }
        }
        // Without a listener, or for touches on an item, normal GridView handling applies.
        return super.onTouchEvent(ev);
    }
}
