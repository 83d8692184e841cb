/*
 * Draws a 1 dp line along the bottom of the text field over its normal content, blue while the
 * field has focus and light grey otherwise.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field with a thin line under it, darker while it has focus.
 */
public class LineEditText extends EditText {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(isFocused() ? 0xFF289BF0 : 0xFFDDDDDD);
        // The scroll offsets are added because the canvas is shifted by the field's scroll; this
        // keeps the line at the visible bottom while the text scrolls.
        float y = getHeight() - linePaint.getStrokeWidth() + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
