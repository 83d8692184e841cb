/*
 * A view that paints a vertical stack of equal-height bands, one per data entry, each colored as
 * idle, suggested or busy, then a divider line along its right and bottom edges. Colors and
 * divider offsets come from the SuggestView styleable attributes, with the field values as
 * defaults. onSizeChanged caches the size that onDraw splits among the bands.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

/**
 * 文件名: SuggestView
 * 功能描述: 在日历预览页
 */

public class SuggestView extends View {

    /**
     * Values held in data; onDraw maps each to its band color.
     */
    public static final int TYPE_IDLE = 1;
    public static final int TYPE_SUGGEST = 2;
    public static final int TYPE_BUSY = 3;

    private Paint paint;
    private int width;
    private int height;
    private int rightDividerWidth = 2;
    private int bottomDividerHeight = 2;
    private int dividerColor = 0x66CCCCCC;
    private int idleColor = 0xB2FFFFFF;
    private int suggestColor = 0xB2ADEBCA;
    private int busyColor = 0xB2FC5D2F;

    /**
     * 一天被分割成4段， 每个区域有3种值 1 freedom，2 suggest，3 busy。
     * 颜色从idleColor，suggestColor，和busyColor三种中选择
     */
    private int[] data = new int[]{2, 1, 3, 2};

    public SuggestView(Context context) {
        this(context, null);
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any attribute left unset keeps its field default, and recycle hands the array back once
        // all values are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SuggestView);
        rightDividerWidth = array.getDimensionPixelOffset(4, rightDividerWidth);
        bottomDividerHeight = array.getDimensionPixelOffset(0, bottomDividerHeight);
        dividerColor = array.getColor(2, dividerColor);
        idleColor = array.getColor(3, idleColor);
        suggestColor = array.getColor(5, suggestColor);
        busyColor = array.getColor(1, busyColor);

        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(dividerColor);

        // Example: a height of 200 with four entries gives 50 px bands. An entry that is none of
        // the three types keeps the previous band's color, or dividerColor for the first band.
        float rectHeight = height * 1f / data.length;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == TYPE_IDLE) {
                paint.setColor(idleColor);
            }
            if (data[i] == TYPE_SUGGEST) {
                paint.setColor(suggestColor);
            }
            if (data[i] == TYPE_BUSY) {
                paint.setColor(busyColor);
            }
            // The bands span the full view and their colors are partly transparent (alpha 0xB2),
            // so the dividers are drawn after them.
            canvas.drawRect(0, i * rectHeight, width, (i + 1) * rectHeight, paint);
        }

        paint.setColor(dividerColor);
        // Each line sits half a divider width inside the right or bottom edge, so it stays within
        // the view.
        canvas.drawLine(width - rightDividerWidth / 2f, 0, width - rightDividerWidth / 2f, height, paint);
        canvas.drawLine(0, height - bottomDividerHeight / 2f, width, height - bottomDividerHeight / 2f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    public void setData(int[] data) {
        // Only the reference is stored and no redraw is requested, so the caller must invalidate.
        // A null array would fail when onDraw reads its length.
        this.data = data;
    }
}
