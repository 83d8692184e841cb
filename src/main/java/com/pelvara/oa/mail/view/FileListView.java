/*
 * A list view that reports vertical drags to a ScrollListener and still passes every touch to
 * ListView, so normal scrolling keeps working. On finger down it records the start position. Each
 * move reports the current position against a reference point, and the point is moved only when
 * the listener accepts the move. On release the listener receives the distance from the original
 * down position.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FileListView extends ListView {
    ScrollListener listener;
    float orgin_y = 0.0f;
    float start_y = 0.0f;

    public FileListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FileListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public FileListView(Context context) {
        super(context);
    }

    public void setListener(ScrollListener scrollListener) {
        listener = scrollListener;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // MotionEvent action codes: 0 is down, 1 is up, 2 is move.
            case 0:
                start_y = motionEvent.getY();
                orgin_y = motionEvent.getY();
                break;
            case 1:
                if (listener != null) {
                    listener.dealUp(orgin_y, motionEvent.getY());
                    break;
                }
                break;
            case 2:
                // If the listener returns true, the next move is measured from here; if it returns
                // false, the reference stays put and the distance keeps growing.
                if (listener != null && listener.dealMove(start_y, motionEvent.getY())) {
                    start_y = motionEvent.getY();
                    break;
                }
        }
        return super.onTouchEvent(motionEvent);
    }

    public interface ScrollListener {
        boolean dealMove(float startY, float currentY);

        void dealUp(float originY, float currentY);
    }
}
