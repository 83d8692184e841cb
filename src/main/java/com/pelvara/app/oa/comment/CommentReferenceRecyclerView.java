/*
 * A RecyclerView that reports taps landing on empty space rather than on a row. On each touch
 * release it looks for a child view under the point and, if there is none and a listener is set,
 * calls the listener. The event is then dispatched as usual, so rows and scrolling keep working.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CommentReferenceRecyclerView extends RecyclerView {

    private OnTapNonItemListener mOnTapNonItemListener;

    public CommentReferenceRecyclerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Only ACTION_UP is checked, so a drag that ends over empty space also counts as a tap.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            View view = findChildViewUnder(e.getX(), e.getY());
            if (view == null && mOnTapNonItemListener != null) {
                mOnTapNonItemListener.onTapNonItem();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    public void setOnTapNonItemListener(OnTapNonItemListener listener) {
        this.mOnTapNonItemListener = listener;
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentReferenceRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnTapNonItemListener {
        void onTapNonItem();
    }
}
