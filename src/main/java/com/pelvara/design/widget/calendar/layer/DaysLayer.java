package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.List;

/**
 * Grid of day cells, seven to a row. Each cell shows its day number, a dot when data was added
 * for it, the default day (today) in the main colour and the selected day on a filled circle.
 * Days outside [first, last] are greyed.
 */
abstract class DaysLayer implements CalendarLayer {

    private final CalendarInfo info;
    private final Rect rect;
    private final List<LunarInfo> days;
    private final int[] data;
    private final int rows;
    protected final int first;
    protected final int last;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int defaultDay = -1;
    private int selectedIndex = -1;

    DaysLayer(CalendarInfo info, Resources res, List<LunarInfo> days, int first, int last) {
        this.info = info;
        this.rect = new Rect(info.getRect());
        this.days = days;
        this.data = new int[days.size()];
        this.rows = (days.size() + 6) / 7;
        this.first = first;
        this.last = last;
        density = res.getDisplayMetrics().density;
        paint.setTextSize(14 * res.getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < days.size(); i++) {
            LunarInfo day = days.get(i);
            if (day.solarYear == info.getYear() && day.solarMonth == info.getMonth() && day.solarDay == info.getDay()
                    && i >= first && i <= last) {
                selectedIndex = i;
            }
        }
    }

    public List<LunarInfo> getLunarInfoList() {
        return days;
    }

    public void clearData() {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }

    /**
     * Number of items of the day at the index of getLunarInfoList.
     */
    public void addData(int index, int count) {
        if (index >= 0 && index < data.length) {
            data[index] += count;
        }
    }

    /**
     * Marks the day of the month with this number (today) among the days of the layer.
     */
    public void setDefaultDay(int day) {
        defaultDay = day;
    }

    /**
     * Selects the day at the index of getLunarInfoList, or nothing for -1.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Index of the day under the point, or -1.
     */
    public int indexAt(int x, int y) {
        if (!rect.contains(x, y)) {
            return -1;
        }
        int column = (x - rect.left) * 7 / rect.width();
        int row = (y - rect.top) * rows / rect.height();
        int index = row * 7 + column;
        return index < days.size() ? index : -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cellWidth = rect.width() / 7f;
        float cellHeight = rect.height() / (float) rows;
        float radius = Math.min(cellWidth, cellHeight) * 0.36f;
        for (int i = 0; i < days.size(); i++) {
            float cx = rect.left + (i % 7 + 0.5f) * cellWidth;
            float cy = rect.top + (i / 7 + 0.5f) * cellHeight;
            boolean inRange = i >= first && i <= last;
            int textColor = inRange ? 0xFF333333 : 0xFFCCCCCC;
            if (inRange && days.get(i).solarDay == defaultDay) {
                textColor = CalendarColor.PRIMARY_COLOR;
            }
            if (i == selectedIndex) {
                paint.setColor(CalendarColor.PRIMARY_COLOR);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = 0xFFFFFFFF;
            }
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(days.get(i).solarDay), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (data[i] > 0) {
                paint.setColor(i == selectedIndex ? 0xFFFFFFFF : CalendarColor.PRIMARY_COLOR);
                canvas.drawCircle(cx, cy + radius * 0.7f, 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        rect.offset(dx, dy);
    }

    @Override
    public Rect getBorderRect() {
        return rect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return info;
    }
}
