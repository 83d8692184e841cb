/*
 * A single-line text view that scrolls its text as a marquee without end. Because it always
 * reports itself as focused and ignores focus-loss events, the scrolling keeps running even when
 * another view holds focus.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 跑马灯
 */
public class ScrollingTextView extends AppCompatTextView {

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingTextView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction,
                                  final Rect previouslyFocusedRect) {
        // Only focus gains reach the superclass. Dropping the loss event keeps the marquee from
        // stopping.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean isFocused() {
        // The marquee runs only while the view counts as focused, so this forces it on.
        return true;
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalFadingEdgeEnabled(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely. The marquee also needs the single-line mode set
        // below.
        setMarqueeRepeatLimit(-1);
        setSingleLine();
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }

}
