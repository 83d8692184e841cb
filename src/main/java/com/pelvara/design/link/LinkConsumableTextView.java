/*
 * A text view that claims a touch only when it lands on a link: the superclass and its movement
 * method process each event first, and the event counts as consumed only if a
 * TouchableMovementMethod is installed and now holds a pressed span.
 */
package com.pelvara.design.link;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LinkConsumableTextView extends AppCompatTextView {

    public LinkConsumableTextView(Context context) {
        super(context);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        MovementMethod method = this.getMovementMethod();
        // Returns false with any other movement method, so the event can reach parent views.
        return (method instanceof TouchableMovementMethod) &&
                ((TouchableMovementMethod) method).getPressedSpan() != null;


    }

    /**
     * Never reports focusable content.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }
}
