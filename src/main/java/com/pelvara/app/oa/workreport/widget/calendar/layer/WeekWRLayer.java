/*
 * Lays out one row per week of the month grid and draws each row with its WeekInfo label, filling
 * selected weeks with the primary color. The constructor builds the rows and their rects once,
 * from CalendarUtil's day range. onDraw reads the shared SelectTime week selection on every pass,
 * and selectCellAt toggles the row under a point in that same selection, so the selection lives
 * outside this layer. scrollBy moves the page and all rows together.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.WeekInfo;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 周模式: 当月月历的每一行是一周, 点击一行选中或取消该周
 */
public class WeekWRLayer implements CalendarLayer {

    private CalendarInfo calendarInfo;
    private Rect calendarRect;
    private Rect borderRect;
    private int year;
    private int month;
    private int rowGap = 1;
    private List<RectF> rowRects = new ArrayList<>();
    /**
     * One WeekInfo per row, kept so that a second tap toggles the same instance off again.
     */
    private List<WeekInfo> weeks = new ArrayList<>();
    private Paint paint;
    private float textHeight;

    public WeekWRLayer(CalendarInfo calendarInfo, Resources res) {
        this.calendarInfo = calendarInfo;
        calendarRect = calendarInfo.getRect();
        borderRect = calendarInfo.getBorderRect();
        year = calendarInfo.getYear();
        month = calendarInfo.getMonth();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.text_14));
        textHeight = paint.descent() - paint.ascent();

        int[] dayRange = new int[2];
        CalendarUtil.getMonthDayLabels(year, month, false, dayRange);
        // Rows run up to the one holding the month's last day: Feb 2024 ends at cell 31, so 31 / 7
        // + 1 = 5 rows.
        int rows = dayRange[1] / 7 + 1;
        // The height minus the gaps is split evenly; any remainder pixels stay unused at the
        // bottom.
        int rowHeight = (calendarRect.height() - (rows - 1) * rowGap) / rows;

        // The first cell of the grid, which may fall in the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // Stepping back by the 1st's offset lands on the Monday that opens the first row, e.g. 29
        // Jan for Feb 2024.
        calendar.add(Calendar.DAY_OF_MONTH, -dayRange[0]);
        for (int row = 0; row < rows; row++) {
            List<CalendarInfo> days = new ArrayList<>();
            // The week number is read on the row's first day, using the Calendar's default-locale
            // week rules.
            int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
            for (int i = 0; i < 7; i++) {
                // Calendar.MONTH is 0-based, and the calendar steps across month and year ends by
                // itself.
                days.add(new CalendarInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.add(new WeekInfo(days, weekNumber, row));

            RectF rect = new RectF();
            rect.left = calendarRect.left;
            // Rows stack downward with rowGap pixels between them.
            rect.top = calendarRect.top + row * (rowHeight + rowGap);
            rect.right = calendarRect.right;
            rect.bottom = rect.top + rowHeight;
            rowRects.add(rect);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(0xffd8d8d8);
        // The grey background shows through the gaps as separator lines.
        canvas.drawRect(calendarRect, paint);
        List<WeekInfo> selected = allSelected();
        for (int i = 0; i < rowRects.size(); i++) {
            RectF rect = rowRects.get(i);
            // Rows wholly past the border are skipped; a row that only partly overlaps it is still
            // drawn.
            if (isOutsideBorder(rect)) continue;
            boolean isSelected = selected != null && selected.contains(weeks.get(i));
            paint.setColor(isSelected ? CalendarColor.PRIMARY_COLOR : 0xffffffff);
            canvas.drawRect(rect, paint);
            String label = weeks.get(i).getLabel();
            paint.setColor(isSelected ? 0xffffffff : 0xff333333);
            float x = rect.left + (rect.width() - paint.measureText(label)) / 2;
            // The baseline is chosen so the text's ascent-to-descent box is centered vertically in
            // the row.
            float y = rect.bottom - (rect.height() - textHeight) / 2 - paint.descent();
            canvas.drawText(label, x, y, paint);
        }
    }

    /**
     * Flattens every month group of the shared week selection into one list, rebuilt on each draw.
     */
    private List<WeekInfo> allSelected() {
        List<WeekInfo> all = new ArrayList<>();
        for (List<WeekInfo> group : SelectTime.getInstance().getSelectedWeeks().getWeekGroups().values()) {
            all.addAll(group);
        }
        return all;
    }

    private boolean isOutsideBorder(RectF rectF) {
        // A null border means no row is skipped.
        return (borderRect != null &&
                (rectF.left > borderRect.right || rectF.right < borderRect.left ||
                        rectF.top > borderRect.bottom || rectF.bottom < borderRect.top));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes no touches; the selection changes only through selectCellAt.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Only calendarRect and the rows move while borderRect stays fixed, which is how rows
        // scroll out of view and get skipped in onDraw.
        calendarRect.offset(dx, dy);
        for (int i = 0; i < rowRects.size(); i++) {
            rowRects.get(i).offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the scrolled page bounds, not borderRect.
        return calendarRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return calendarInfo;
    }

    /**
     * 选中或取消所点的那一周
     */
    public void selectCellAt(int x, int y) {
        for (int i = 0; i < rowRects.size(); i++) {
            // The first row containing the point wins; a point in a gap or outside every row
            // changes nothing.
            if (rowRects.get(i).contains(x, y)) {
                SelectTime.getInstance().getSelectedWeeks().toggle(weeks.get(i));
                break;
            }
        }
    }
}
