/*
 * Draws the two-row date header above the Gantt grid, with divider lines: the top half names
 * months or years, and the bottom half names days, weeks or months. Callers set the first day
 * through setRange, the column count and per-day width through setXAxis, and the scale through
 * setType (0 day, 1 week, 2 month). onDraw then walks one column per day from startTime, advancing
 * a fixed day of milliseconds each step. It places labels at the columns where a period begins,
 * with day i occupying x from dayWidth*(i-1) to dayWidth*i.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 甘特图日历绘制
 */
public class GanttCalendarView extends View {
    private int days;
    private long startTime;
    private long endTime;
    /**
     * Indexed from Sunday, to match Calendar.DAY_OF_WEEK minus 1.
     */
    private String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
    private int dayWidth; //一天的宽度
    /**
     * 1 selects the week scale until setType is called.
     */
    private int mType = 1;
    private Rect topTextBounds;
    private Rect bottomTextBounds;
    /**
     * Reused by getDayBottomText, so no Calendar is created per column.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Pads day numbers to two digits, e.g. 5 becomes "05".
     */
    private DecimalFormat format = new DecimalFormat("00");

    private Paint mLinePaint = new Paint();
    private Paint mTextPaint;

    public GanttCalendarView(Context context) {
        this(context, null);
    }

    public GanttCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setColor(Color.parseColor("#dbdbdb"));        //画笔颜色

        mTextPaint = new Paint(); //文字画笔
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(Utils.sp2px(12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        topTextBounds = new Rect();
        bottomTextBounds = new Rect();
    }

    /*获取底部日历的text*/
    public String getDayBottomText(long time) {
        calendar.clear();
        calendar.setTimeInMillis(time);
        calendar.setFirstDayOfWeek(Calendar.MONDAY); //设置第一天
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 whatever the first day of the week is,
        // so subtracting 1 gives 0..6 into weeks; a Wednesday the 5th yields "05 三".
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1 < 0 ? 0 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return format.format(calendar.get(Calendar.DAY_OF_MONTH)) + " " + weeks[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(245, 245, 245));
        //日历的分割线
        int calendarHeight = canvas.getHeight();
        int calendarWetght = canvas.getWidth();
        // The middle line splits the top label row from the bottom row; the line one pixel above
        // the bottom is the header's lower border.
        canvas.drawLine(0, calendarHeight / 2, calendarWetght, calendarHeight / 2, mLinePaint);
        canvas.drawLine(0, calendarHeight - 1, calendarWetght, calendarHeight - 1, mLinePaint);
        //画日历的文字
        boolean isFirst = false;//第一根线
        long startUtcTime = startTime;
        for (int i = 1; i <= days; i++) {
            int day = TimeUtils.getDayOfMonth(startUtcTime);
            int week = TimeUtils.getDayOfWeek(startUtcTime);
            int dayOfYear = TimeUtils.getDayOfYear(startUtcTime);
            int daysInThisYear = TimeUtils.getDaysOfYear(startUtcTime);
            int daysInThisMonth = TimeUtils.getDaysOfMonth(startUtcTime);

            if (mType == 0) { //根据天绘制

                // On the first of a month, the top label box spans the whole month from this
                // column, so the label is centred over the full month even if the month runs past
                // the last visible day.
                if (day == 1) { //画月分割线
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), calendarHeight / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + TimeUtils.getDaysOfMonth(startUtcTime)), calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年M月"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                // When the range starts mid-month, that month's day 1 is never reached. On its
                // last day, i < daysInThisMonth shows the month began before column 1, so the box
                // is stretched back a full month to end at this column. Example: a range starting
                // on the 20th of a 31-day month reaches the 31st at i = 12, giving a box from
                // -19*dayWidth to 12*dayWidth, centred at -3.5*dayWidth.
                if (day == daysInThisMonth && i < daysInThisMonth) {
                    topTextBounds.set(dayWidth * (i - daysInThisMonth), 0, dayWidth * i, calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年M月"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                // Saturday and Sunday labels use #999999; the colour is set before every day
                // label, so weekdays go back to #666666.
                if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
                    mTextPaint.setColor(Color.parseColor("#999999"));
                } else {
                    mTextPaint.setColor(Color.parseColor("#666666"));
                }

                bottomTextBounds.set(dayWidth * (i - 1), calendarHeight / 2, dayWidth * i, calendarHeight);
                int bottomDyNum = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                // Each day's bottom label, e.g. "05 三", is centred in its own column.
                canvas.drawText(getDayBottomText(startUtcTime), bottomTextBounds.centerX(), bottomDyNum, mTextPaint);

                if (!isFirst) {
                    canvas.drawLine(dayWidth * (i - 1), calendarHeight / 2, dayWidth * (i - 1), calendarHeight, mLinePaint);
                    isFirst = true;
                }

                canvas.drawLine(dayWidth * (i), calendarHeight / 2, dayWidth * (i), calendarHeight, mLinePaint);

            } else if (mType == 1) { //根据周绘制
                if (day == 1) { //画月分割线
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), calendarHeight / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + daysInThisMonth), calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年M月"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                if (day == daysInThisMonth && i < daysInThisMonth) { //修正最后一天
                    topTextBounds.set(dayWidth * (i - daysInThisMonth), 0, dayWidth * i, calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年M月"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                // Only Mondays start a week label; the label's box and right divider span 7
                // columns from here, and days before the range's first Monday get no label or
                // divider.
                if (week == Calendar.MONDAY) {//周一  绘制周就是从周一开始绘制
                    int weekOrder = TimeUtils.getWeekOfYear(startUtcTime);
                    bottomTextBounds.set(dayWidth * (i - 1), calendarHeight / 2, dayWidth * (i + 6), calendarHeight); //一周7天
                    int bottomDyNum = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText("第" + weekOrder + "周", bottomTextBounds.centerX(), bottomDyNum, mTextPaint);

                    if (!isFirst) {
                        canvas.drawLine(dayWidth * (i - 1), calendarHeight / 2, dayWidth * (i - 1), calendarHeight, mLinePaint);
                        isFirst = true;
                    }

                    canvas.drawLine(dayWidth * (i + 6), calendarHeight / 2, dayWidth * (i + 6), calendarHeight, mLinePaint);
                }
            } else if (mType == 2) { //根据月绘制

                // Year-scale top row works like the month labels but uses day-of-year, so the year
                // label spans daysInThisYear columns. The year-end check places the label for a
                // year that began before the range.
                if (dayOfYear == 1) { //画年分割线
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), calendarHeight / 2, mLinePaint);
                    topTextBounds.set(dayWidth * (i - 1), 0, dayWidth * (i - 1 + daysInThisYear), calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                if (dayOfYear == daysInThisYear && i < daysInThisYear) {
                    topTextBounds.set(dayWidth * (i - daysInThisYear), 0, dayWidth * i, calendarHeight / 2);
                    int topDyNum = (int) (topTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "yyyy年"), topTextBounds.centerX(), topDyNum, mTextPaint);
                }

                // Each month's label and right divider are placed on its first day and span
                // thisMonthDays columns; e.g. a 30-day month starting at i = 5 puts the divider at
                // dayWidth*34.
                if (day == 1) {
                    int thisMonthDays = TimeUtils.getDaysOfMonth(startUtcTime);
                    bottomTextBounds.set(dayWidth * (i - 1), calendarHeight / 2, dayWidth * (i + thisMonthDays - 1), calendarHeight);
                    int bottomDyNum = (int) (bottomTextBounds.centerY() - mTextPaint.getFontMetrics().top / 2 - mTextPaint.getFontMetrics().bottom / 2);
                    canvas.drawText(DateUtils.formatDate(startUtcTime, "MM月"), bottomTextBounds.centerX(), bottomDyNum, mTextPaint);

                    if (!isFirst) {
                        canvas.drawLine(dayWidth * (i - 1), calendarHeight / 2, dayWidth * (i - 1), calendarHeight, mLinePaint);
                        isFirst = true;
                    }

                    canvas.drawLine(dayWidth * (i + thisMonthDays - 1), calendarHeight / 2, dayWidth * (i + thisMonthDays - 1), calendarHeight, mLinePaint);
                }
            }

            // Each step adds 86,400,000 ms, which fits in an int, so columns are fixed 24-hour
            // steps from startTime.
            startUtcTime += 1 * 24 * 60 * 60 * 1000;
        }
    }

    public void setRange(long startTime, long endTime) {
        // startTime is the instant for column 1, at x = 0.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    //按天/周/月显示
    public void setType(int mType){
        this.mType = mType;
    }

    public void setXAxis(int days, int dayWidth) {
        // days is how many columns onDraw walks, and dayWidth is pixels per column. Every scale
        // uses the same dayWidth, so the week and month scales only group day columns.
        this.days = days;
        this.dayWidth = dayWidth;
    }
}
