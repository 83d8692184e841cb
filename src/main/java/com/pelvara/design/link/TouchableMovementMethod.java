/*
 * Tracks which TouchableSpan a finger went down on and turns a short press into a click.
 * ACTION_DOWN records the time, finds the span under the touch and selects its text, and ACTION_UP
 * clicks only if the press lasted under 500 ms. Every widget that uses the instance from
 * getInstance shares pressedSpan and pressTime.
 */
package com.pelvara.design.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class TouchableMovementMethod extends LinkMovementMethod {
    private TouchableSpan pressedSpan;
    static public boolean suppressClick = false;
    private static TouchableMovementMethod instance;
    private long pressTime;

    private TouchableSpan findClickedSpan(TextView widget, Spannable buffer, MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        // Converts view coordinates to layout coordinates: subtract the padding, then add the
        // scroll offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        int lineEnd = layout.getLineEnd(line);
        // An offset at the line end or one before it gives no span, so the last character of a
        // line never hits a link.
        if (off == lineEnd || off == lineEnd - 1) {
            return null;
        }

        TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);
        if (link.length > 0) {
            // Where spans overlap, only the first one returned is used.
            return link[0];
        } else {
            return null;
        }
    }

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new TouchableMovementMethod();
        }

        return instance;
    }

    public TouchableSpan getPressedSpan() {
        return pressedSpan;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            this.pressTime = System.currentTimeMillis();
            pressedSpan = findClickedSpan(widget, buffer, event);

            if (pressedSpan != null) {
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));

                return true;
            }
        } else if (action == MotionEvent.ACTION_UP && pressedSpan != null) {
            // Detect "long" click
            long timeSinceDown = System.currentTimeMillis() - this.pressTime;

            // Example: a release 620 ms after down takes the else branch, which clicks nothing and
            // keeps pressedSpan.
            if (timeSinceDown < 500) {
                pressedSpan.onClick(widget);
                Selection.removeSelection(buffer);
                pressedSpan = null;
                return true;
            } else {
                Selection.removeSelection(buffer);
                return true;
            }
        }

        // Reached on ACTION_DOWN with no span, on other actions, and on ACTION_UP with nothing
        // pressed.
        Selection.removeSelection(buffer);
        return super.onTouchEvent(widget, buffer, event);
    }
}
