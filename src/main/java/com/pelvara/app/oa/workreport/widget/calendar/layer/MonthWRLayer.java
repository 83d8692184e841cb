/*
 * Draws one month of the work-report calendar as a grid of square cells, marks the days the user
 * has picked and turns taps into picks. The constructor gets the month's day labels and the index
 * range of its own days, trims unused rows off the layout rect, builds the cell rects and caches
 * text metrics; onDraw then paints from that cached state. Picked days live in the shared
 * SelectTime singleton: selectCellAt toggles entries there, and onDraw reads them back by year and
 * month, placing each by the cell index stored at toggle time. setSelectedDay and getLimitIndex
 * decide which cells are selectable and how their text is coloured.
 */
package com.pelvara.app.oa.workreport.widget.calendar.layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 月模式
 */

public class MonthWRLayer implements CalendarLayer {

    private CalendarInfo calendarInfo;

    private Rect calendarRect;
    private Rect borderRect;
    private int year;
    private int month;
    private int day;
    private int[] dayLabels; //日期标签
    private int[] dayRange = new int[2]; // 当月日期的范围 [起始索引, 结束索引]
    private int cellGap; // 单元格之间的间隔
    private int cellWidth;
    private int cellHeight;
    private List<RectF> cellRects;
    private float textSize;
    private int sundayColumn;
    private int saturdayColumn;

    private HashMap<String, Float> dayTextWidths;

    private Paint paint;
    private float textHeight;
    private int textColor;
    private Bitmap shareIcon;
    private int iconPadding;

    /**
     * Set together by setSelectedDay; selectedIndex stays -1 when no label in the month range
     * matches selectedDay.
     */
    private int selectedDay = -1;
    private int selectedIndex = -1;
    private int anchorIndex = -1;
    /**
     * Index of the last tapped cell inside the month range; selectCellAt reads the day label from
     * it.
     */
    private int clickedIndex = -1;

    public MonthWRLayer(CalendarInfo calendarInfo, Resources res) {
        cellRects = new ArrayList<>();
        this.cellGap = 1;
        this.textSize = 14;
        this.iconPadding = 6;
        dayTextWidths = new HashMap<>();
        this.calendarInfo = calendarInfo;
        this.textSize = res.getDimensionPixelSize(R.dimen.text_14);
        this.iconPadding = res.getDimensionPixelSize(R.dimen.zero);
        this.shareIcon = BitmapFactory.decodeResource(res, R.drawable.ic_tab_share_pressed);
        // First of two adjacent columns whose text is always gray, taken from FIRST_DAY; for
        // example, FIRST_DAY 1 gives (7-1)%7 = 6, and the second column wraps to (6+1)%7 = 0.
        sundayColumn = (7 - CalendarReportView.FIRST_DAY) % 7;
        saturdayColumn = (sundayColumn + 1) % 7;
        calendarRect = calendarInfo.getRect();
        borderRect = calendarInfo.getBorderRect();
        year = calendarInfo.getYear();
        month = calendarInfo.getMonth();
        day = calendarInfo.getDay();
        // Seven columns share the width minus six 1px gaps, and integer division drops the
        // remainder: a width of 700 gives (700-6)/7 = 99 with one spare pixel. Cells are square.
        cellWidth = (calendarRect.width() - 6 * cellGap) / 7;
        cellHeight = cellWidth;

        if (day <= 0) {
            day = 1;
        }
        // Fills dayRange with the first and last index of this month's own days in the label
        // array; getUnusedHeight and every range check below depend on it.
        dayLabels = CalendarUtil.getMonthDayLabels(year, month, true, dayRange);

        // 预算上下边框的高度(减掉空白日期的高度)
        calendarRect.bottom = calendarRect.bottom - getUnusedHeight();

        // 生成42个格子
        for (int index = 0; index < 42; index++) {
            // Cells are laid out row by row, so index 9 is column 9%7 = 2, row 9/7 = 1. All 42
            // rects are built even when trailing rows were trimmed; those rows keep zero labels
            // and are skipped in onDraw.
            RectF rect = new RectF();
            rect.left = calendarRect.left + (index % 7) * (cellWidth + cellGap);
            rect.top = calendarRect.top + (index / 7) * (cellHeight + cellGap);
            rect.right = rect.left + cellWidth;
            rect.bottom = rect.top + cellHeight;
            cellRects.add(rect);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // 预先计算0到31的日期文字宽度
        for (int i = 0; i <= 31; i++) {
            String dayTxt = String.valueOf(i);
            // Widths are cached under the string keys 0 to 31, so drawDayText can only draw
            // numbers in that range; any other value finds no entry.
            float width = paint.measureText(dayTxt);
            dayTextWidths.put(dayTxt, width);
        }
        // 设置日期文字的高度
        textHeight = paint.descent() - paint.ascent();
    }

    // 获取除月份之外无用的高度
    public int getUnusedHeight() {
        // Rows in use are ceil((last index + 1) / 7): a last index of 30 gives 31/7 = 4 remainder
        // 3, so 5 rows; a last index of 34 gives exactly 5.
        int row = (dayRange[1] + 1) / 7;
        if ((dayRange[1] + 1) % 7 > 0) row++;
        // Zeroes the labels past the rows in use so onDraw skips those cells, so calling this
        // method changes state as well as reporting a height.
        for (int i = row * 7; i < dayLabels.length; i++) {
            dayLabels[i] = 0;
        }
        // 预留6行的高度
        return (6 - row) * (cellHeight + cellGap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This gray fill shows only through the 1px gaps between the white cells painted next,
        // which forms the grid lines.
        paint.setColor(0xffd8d8d8);
        canvas.drawRect(calendarRect, paint);
        // Computed once per draw with increment 0. When selectedIndex is not above 0, a value of
        // -1 here leaves every weekday cell of the month gray.
        int limitIndex = getLimitIndex(0);
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rect = cellRects.get(i);
            // Skips cells zeroed by getUnusedHeight and cells lying wholly outside borderRect.
            if (dayLabels[i] <= 0 || isOutsideBorder(rect)) continue;
            paint.setColor(0xffffffff);
            canvas.drawRect(rect, paint);

            // Inside the month the selected day is green. Otherwise the two fixed columns are
            // gray, and a day is dark if it comes before the selected one, or if there is no
            // selection and a limit exists. Any other day is gray.
            if (i >= dayRange[0] && i <= dayRange[1]) {
                if (selectedDay > 0 && selectedIndex == i) {
                    //选中
                    textColor = 0xff1ab394;
                } else {
                    if (i % 7 == sundayColumn || i % 7 == saturdayColumn) {
                        textColor = 0xffb3b3b3;
                    } else if (selectedIndex > 0 && i < selectedIndex) {
                        textColor = 0xff333333;
                    } else if (selectedIndex <= 0 && limitIndex >= 0) {
                        textColor = 0xff333333;
                    } else {
                        textColor = 0xffb3b3b3;
                    }
                }
            } else {
                // 日期前后的日期
                textColor = 0xffb3b3b3;
            }
            // drawDayText reads the textColor field, so the color must be assigned before this
            // call.
            drawDayText(canvas, dayLabels[i], rect);
        }

        // 绘制选中项
        List<DayInfo> todayList = SelectTime.getInstance().getSelectedDays().getDays(year, month);
        // Picked days are drawn last, over the normal cells, with a filled background, white text
        // and the share icon inset from the bottom-right corner.
        if (todayList != null) {
            for (int i = 0; i < todayList.size(); i++) {
                DayInfo dayInfo = todayList.get(i);
                // The stored index is the cell index that selectCellAt captured when the day was
                // toggled.
                RectF rectF = cellRects.get(dayInfo.getIndex());
                paint.setColor(CalendarColor.PRIMARY_COLOR);
                canvas.drawRect(rectF, paint);
                textColor = 0xffffffff;
                drawDayText(canvas, dayInfo.getInfo().getDay(), rectF);
                canvas.drawBitmap(shareIcon,
                        rectF.right - shareIcon.getWidth() - iconPadding,
                        rectF.bottom - shareIcon.getHeight() - iconPadding, null
                );
            }
        }
    }

    /**
     * 获取每一个日期的索引
     * @param incrementDay 天数的递增数量,例如昨天(-1),明天(1),"今天的索引" + 1，等于明天的索引
     * @return 可选择范围的起始索引, 没有时为-1
     */
    private int getLimitIndex(int incrementDay) {
        int limitIndex = -1;
        CalendarInfo curCalendarInfo = SelectTime.getInstance().getCurrentDate();
        // With incrementDay 0, any month of an earlier year, or a month up to the current date's
        // month in the current year, is selectable from its first day.
        if (incrementDay <= 0 && (year < curCalendarInfo.getYear()
                || year == curCalendarInfo.getYear() && month + 1 <= curCalendarInfo.getMonth())) {
            limitIndex = dayRange[0];
        } else if (selectedIndex < 0 && year == curCalendarInfo.getYear() && month + 1 == curCalendarInfo.getMonth()
                && curCalendarInfo.getDay() - incrementDay < 0) {
            // This branch runs only when the first branch fails, so with the 0 passed by onDraw
            // and selectCellAt it needs a negative current day. Example: last index 32, current
            // day 2, increment 5 gives 32 + (2-5) + 1 = 30; a negative result falls back to the
            // month's first index.
            limitIndex = dayRange[1] + (curCalendarInfo.getDay() - incrementDay) + 1;
            if (limitIndex < 0) limitIndex = dayRange[0];
        }

        return limitIndex;
    }

    private void drawDayText(Canvas canvas, int day, RectF rect) {
        // 绘制每一天的日期
        String dayTxt = String.valueOf(day);
        // Centres the text horizontally using the cached width for this number.
        float x = rect.left + (rect.width() - dayTextWidths.get(dayTxt)) / 2;
        // Descent minus ascent is the full text height, so subtracting descent from the lower edge
        // of a vertically centred text box gives the baseline.
        float y = rect.bottom - (rect.height() - textHeight) / 2 - (paint.descent());
        paint.setColor(textColor);
        canvas.drawText(dayTxt, x, y, paint);
    }

    /// 判断是否超出边界
    private boolean isOutsideBorder(RectF rectF) {
        // A cell counts as outside only when it lies wholly past one edge; a cell that partly
        // overlaps is still drawn, and a null borderRect excludes nothing.
        return (borderRect != null &&
                (rectF.left > borderRect.right || rectF.right < borderRect.left ||
                        rectF.top > borderRect.bottom || rectF.bottom < borderRect.top));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, leaving touches unconsumed by this layer; selection goes through
        // selectCellAt instead.
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // Moves the trimmed calendar rect and every cell by the same amount; borderRect stays put,
        // so isOutsideBorder compares the moving cells against a fixed border.
        calendarRect.offset(dx, dy);
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rect = cellRects.get(i);
            rect.offset(dx, dy);
        }
    }

    @Override
    public Rect getBorderRect() {
        // Returns the calendar rect after getUnusedHeight trimmed its bottom.
        return calendarRect;
    }

    @Override
    public CalendarInfo getModeInfo() {
        return calendarInfo;
    }

    public void setSelectedDay(int day) {
        // A non-negative day is searched only among this month's own indices. With no match,
        // selectedDay keeps the value while selectedIndex stays -1, so onDraw shows no green cell.
        if (day >= 0) {
            this.selectedDay = day;
            selectedIndex = -1;
            for (int i = dayRange[0]; i <= dayRange[1]; i++) {
                if (day == dayLabels[i]) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // A negative day clears both the day and its index.
            this.selectedDay = -1;
            selectedIndex = -1;
        }
    }



    /**
     * 单点工作日志
     * @param x 触摸的x坐标
     * @param y 触摸的y坐标
     */
    public void selectCellAt(int x, int y) {
        // getCellIndexAt already returns -1 for gaps and for days outside the month.
        int index = getCellIndexAt(x, y);
        if (index >= 0) {
            clickedIndex = index;
            int limitedIndex = getLimitIndex(0);
            // A tap is accepted when it is on or before the selected day, or on or after the limit
            // index. For example, with selectedIndex 10 a tap at 8 toggles, and with no selection
            // and a limit of -1 every tap is refused.
            if (selectedIndex >= 0 && index <= selectedIndex || limitedIndex >= 0 && index >= limitedIndex) {
                // Passes the tapped day and its cell index to the shared selection's toggle;
                // onDraw later places the entry by that index.
                SelectTime.getInstance().getSelectedDays().toggle(new DayInfo(new CalendarInfo(year, month, dayLabels[clickedIndex]), "", clickedIndex));
            } else {
                // Refused taps only show a toast and leave the shared selection unchanged.
                App.showToast("超出选择范围");
            }
        }
    }

    /**
     * 根据坐标系获取对应的索引
     * @param x 触摸的x坐标
     * @param y 触摸的y坐标
     * @return 当月日期所在的索引, 不在当月范围内时为-1
     */
    public int getCellIndexAt(int x, int y) {
        int index = -1;
        for (int i = 0; i < cellRects.size(); i++) {
            RectF rect = cellRects.get(i);
            // RectF.contains excludes the right and bottom edges, so points in the 1px gaps match
            // no cell and the result stays -1.
            if (rect.contains(x, y)) {
                index = i;
            }
        }

        // Cells outside the month range are rejected, including the trimmed trailing rows.
        if ((index < dayRange[0] || index > dayRange[1])) {
            index = -1;
        }
        return index;
    }

}
