/*
 * Splits the text at newlines and then at whatever character still fits the content width, and
 * draws those lines itself. onMeasure breaks the lines and sets the height to line height times
 * line count. onDraw draws the stored lines with the text paint and colour.
 */
package com.pelvara.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that fills every line to the right edge before breaking, at any character, so a long
 * link does not leave lines half empty at word boundaries. The text itself stays as set.
 */
public class FillLineTextView extends TextView {

    /**
     * Filled in onMeasure and read by onDraw, so drawing shows the lines of the last measure that
     * had a positive width.
     */
    private final List<String> lines = new ArrayList<>();

    public FillLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void breakLines(int width) {
        lines.clear();
        String text = getText().toString();
        TextPaint paint = getPaint();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // An empty paragraph, as between two newlines, becomes an empty line, and the newline
            // is skipped.
            if (end == start) {
                lines.add("");
                start++;
                continue;
            }
            int count = paint.breakText(text, start, end, true, width, null);
            // At least one character per line, so the loop advances even when a single character
            // is wider than the view.
            count = Math.max(count, 1);
            lines.add(text.substring(start, start + count));
            start += count;
            // Steps over the newline that ended the paragraph. "ab\n\ncd" yields "ab", "" and
            // "cd", while a trailing newline adds no line.
            if (start == end && end < text.length()) {
                start++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Without a known width, the measurement TextView already made is kept and the lines are
        // left as they were.
        if (contentWidth <= 0) {
            return;
        }
        breakLines(contentWidth);
        int height = getLineHeight() * lines.size() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // metrics.top is negative, so the first baseline sits low enough for the tallest glyphs to
        // clear the top padding.
        float y = getCompoundPaddingTop() - metrics.top;
        for (String line : lines) {
            canvas.drawText(line, getCompoundPaddingLeft(), y, paint);
            y += getLineHeight();
        }
    }
}
