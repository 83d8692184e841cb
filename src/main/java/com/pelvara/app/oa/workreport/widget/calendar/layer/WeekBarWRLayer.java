/*
 * Draws the row of weekday labels above the calendar as seven equal cells over a gray background,
 * ordered so the week starts from the day given by CalendarReportView.FIRST_DAY. The constructor
 * rotates the labels, lays out the cells and caches the label widths and font height. onDraw
 * paints from that cached layout, but only while visible is true. scrollBy moves the background,
 * border and cells together, and the layer consumes every touch it receives.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 星期栏
 */

public class WeekBarWRLayer implements CalendarLayer {

    private CalendarInfo calendarInfo;
    /**
     * Static, so each construction rewrites this one shared array, and all instances show the
     * order set by the latest one.
     */
    private static String[] orderedLabels = new String[7]; // 排序好的星期标签
    private static final String[] baseLabels = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    private Rect calendarRect;
    private List<Rect> cellRects;
    private Rect borderRect;
    private int cellWidth;
    private int gap;

    private float textSize;
    private Paint paint;
    private HashMap<String, Float> labelWidths;
    private float labelHeight;
    private float ascent;
    private boolean visible;

    private int backgroundColor;
    private int cellColor;
    private int textColor;


    public WeekBarWRLayer(CalendarInfo calendarInfo, Resources res) {
        cellRects = new ArrayList<>();
        gap = 1;
        textSize = 12;
        backgroundColor = 0xffd8d8d8;
        cellColor = 0xfffafafa;
        textColor = 0xff666666;

        this.calendarInfo = calendarInfo;
        // Converts the 12dp default into pixels for the current display.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, res.getDisplayMetrics());

        int firstDayOfWeek = CalendarReportView.FIRST_DAY;
        // Rotates baseLabels to start at firstIndex. FIRST_DAY 2 gives (2+5)%7 = 0, so the row
        // starts with baseLabels[0]; FIRST_DAY 1 gives 6, so it starts with the last label.
        int firstIndex = (firstDayOfWeek + 7 - 2) % 7;
        for (int i = 0; i < 7; i++) {
            int index = (i + firstIndex) % 7;
            orderedLabels[i] = baseLabels[index];
        }

        calendarRect = calendarInfo.getRect();
        // Integer division drops whatever width is left after the six gaps.
        cellWidth = (calendarRect.width() - gap * 6) / 7;
        borderRect = calendarInfo.getBorderRect();

        // 创建星期的单元矩阵
        for (int i = 0; i < 7; i++) {
            Rect rect = new Rect();
            rect.left = calendarRect.left + (cellWidth + gap) * i;
            rect.top = calendarRect.top;
            rect.right = rect.left + cellWidth;
            // Each cell stops one gap above the bottom, so a line of the background shows beneath
            // the labels.
            rect.bottom = calendarRect.bottom - gap;
            cellRects.add(rect);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        labelWidths = new HashMap<>();

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so this difference is the full text height.
        labelHeight = fontMetrics.descent - fontMetrics.ascent;
        ascent = fontMetrics.ascent;
        for (int i = 0; i < 7; i++) {
            float width = paint.measureText(orderedLabels[i]);
            labelWidths.put(orderedLabels[i], width);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // visible starts false, so nothing is drawn until setVisible(true) is called.
        if (!isVisible()) return;
        paint.setColor(backgroundColor);
        canvas.drawRect(calendarRect, paint);

        paint.setTextSize(textSize);
        for (int i = 0; i < cellRects.size(); i++) {
            Rect rect = cellRects.get(i);
            String label = orderedLabels[i];
            float x = rect.left + (rect.width() - labelWidths.get(label)) / 2;
            // Centres the text box vertically; subtracting the negative ascent moves from the
            // box's top down to the baseline.
            float y = rect.top + (rect.height() - labelHeight) / 2 - (ascent);
            paint.setColor(cellColor);
            canvas.drawRect(rect, paint);
            paint.setColor(textColor);
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true, consuming every touch that reaches this layer.
        return true;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        calendarRect.offset(dx, dy);
        // Unlike in MonthWRLayer, the border rect moves as well. It is offset without a null
        // check, so calendarInfo must supply one.
        borderRect.offset(dx, dy);
        for (int i = 0; i < cellRects.size(); i++) {
            Rect rect = cellRects.get(i);
            rect.offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the full bar rect that the background is drawn into.
        return calendarRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return calendarInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

}
