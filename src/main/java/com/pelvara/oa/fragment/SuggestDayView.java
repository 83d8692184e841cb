/*
 * Draws one day as a fixed-height column: a title band two quarters high, then 96 quarter-hour
 * rows whose shading grows with the share of people busy in each quarter. bind() turns a map of
 * per-person busy quarters into per-quarter counts and asks for a redraw. onMeasure and onDraw
 * then read only those counts, the people total and the title.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One day of SuggestScheduleListFragment drawn top to bottom in 96 quarter hours: the date on top,
 * an hour line every four quarters, and each quarter shaded darker the more invited people are
 * busy in it (free quarters stay white).
 */
class SuggestDayView extends View {
    static final int QUARTERS = 96;

    private final int quarterHeight;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint busyPaint = new Paint();
    /**
     * Number of people busy in each quarter, indexed 0 to 95; it is zeroed again on every bind.
     */
    private final int[] busyCount = new int[QUARTERS];
    /**
     * People in the last bound map, used as the denominator of the shading; zero when the map was
     * null.
     */
    private int people;
    private String title = "";

    SuggestDayView(Context context, int quarterHeight) {
        super(context);
        this.quarterHeight = quarterHeight;
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFE0E0E0);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(12 * density);
        busyPaint.setColor(Color.rgb(0x28, 0x88, 0xE5));
    }

    void bind(long day, HashMap<Integer, List<Integer>> busy) {
        title = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault()).format(new Date(day));
        java.util.Arrays.fill(busyCount, 0);
        // Each key counts as one person even when its list is null or empty, so such keys make the
        // others' shading lighter.
        people = busy == null ? 0 : busy.size();
        if (busy != null) {
            for (Map.Entry<Integer, List<Integer>> entry : busy.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (Integer quarter : entry.getValue()) {
                    // Null entries and quarter numbers outside 0 to 95 are skipped instead of
                    // indexing past the array.
                    if (quarter != null && quarter >= 0 && quarter < QUARTERS) {
                        busyCount[quarter]++;
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 98 quarters, two for the title band plus 96 rows; the width is
        // whatever the parent spec gives.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), quarterHeight * (QUARTERS + 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int top = quarterHeight * 2;
        canvas.drawText(title, quarterHeight / 2f, quarterHeight * 1.4f, textPaint);
        // Shading and hour lines start to the right of the labels, one label width plus one
        // quarter of padding.
        float labelWidth = textPaint.measureText("00:00") + quarterHeight;
        for (int q = 0; q < QUARTERS; q++) {
            int y = top + q * quarterHeight;
            // The people check keeps the alpha formula from dividing by zero.
            if (busyCount[q] > 0 && people > 0) {
                // Alpha runs from 60 up to 255 in integer steps: with 4 people, 1 busy gives 60 +
                // 195 * 1 / 4 = 108, and all 4 give 255.
                busyPaint.setAlpha(60 + 195 * busyCount[q] / people);
                canvas.drawRect(labelWidth, y, width, y + quarterHeight, busyPaint);
            }
            if (q % 4 == 0) {
                canvas.drawLine(labelWidth, y, width, y, linePaint);
                // Every fourth quarter gets a line and an hour label, so q = 32 gives 08:00.
                canvas.drawText(String.format(Locale.US, "%02d:00", q / 4), quarterHeight / 2f, y + textPaint.getTextSize() / 2, textPaint);
            }
        }
    }
}
