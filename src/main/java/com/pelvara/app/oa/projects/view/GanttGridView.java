/*
 * Draws the white body grid under the Gantt header as vertical lines only. It walks the same day
 * columns and uses the same x positions as GanttCalendarView's bottom-row dividers for each scale
 * (0 day, 1 week, 2 month). drawCurrentTimeLine adds a line at the present time when it falls
 * inside the range. It shares mLinePaint with onDraw, which sets the grid colour back at the start
 * of every pass.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.crm.utils.TimeUtils;

import java.util.Calendar;

/**
 * 甘特图日历下表格绘制
 */
public class GanttGridView extends View {

    private int days;
    private long startTime;
    private long endTime;
    private int dayWidth; //一天的宽度
    private int mType = 1;
    private Paint mLinePaint = new Paint();

    public GanttGridView(Context context) {
        this(context, null);
    }

    public GanttGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GanttGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 绘制当前时间线
     *
     * @param canvas
     */
    public void drawCurrentTimeLine(Canvas canvas) {
        long time = System.currentTimeMillis();
        // Strict bounds, so nothing is drawn at or outside startTime and endTime.
        if (time > startTime && time < endTime) {
            // Elapsed milliseconds become fractional days, then pixels; e.g. 2.5 days after
            // startTime with dayWidth 40 gives x = 100.
            float x = (time - startTime) / 1000f / 60 / 60 / 24 * dayWidth;
            mLinePaint.setColor(Color.rgb(255, 0, 0));
            canvas.drawLine(x, 0, x, canvas.getHeight(), mLinePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(255, 255, 255));
        // Resetting here undoes the colour that drawCurrentTimeLine leaves on the shared paint.
        mLinePaint.setColor(Color.parseColor("#dbdbdb"));        //画笔颜色
        //画格子
        int gridHeight = canvas.getHeight();
        long startUtcTime = startTime;
        boolean isFirst = false;//第一根线
        for (int i = 1; i <= days; i++) {
            if (mType == 0) { //根据天绘制

                // The left border is drawn once, on the first boundary; every later cell draws
                // only its right edge.
                if (!isFirst) {
                    canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), gridHeight, mLinePaint);
                    isFirst = true;
                }
                canvas.drawLine(dayWidth * (i), 0, dayWidth * (i), gridHeight, mLinePaint);

            } else if (mType == 1) { //根据周绘制

                // Week cells start on Mondays and span 7 columns, so days before the first Monday
                // get no line.
                if (TimeUtils.getDayOfWeek(startUtcTime) == Calendar.MONDAY) {

                    if (!isFirst) {
                        canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), gridHeight, mLinePaint);
                        isFirst = true;
                    }

                    canvas.drawLine(dayWidth * (i + 6), 0, dayWidth * (i + 6), gridHeight, mLinePaint);
                }
            } else if (mType == 2) { //根据月绘制

                if (TimeUtils.getDayOfMonth(startUtcTime) == 1) {
                    if (!isFirst) {
                        canvas.drawLine(dayWidth * (i - 1), 0, dayWidth * (i - 1), gridHeight, mLinePaint);
                        isFirst = true;
                    }

                    int thisMonthDays = TimeUtils.getDaysOfMonth(startUtcTime);
                    // Divider at the end of the month; e.g. a 31-day month starting at i = 3 puts
                    // it at dayWidth*33.
                    canvas.drawLine(dayWidth * (i - 1 + thisMonthDays), 0, dayWidth * (i - 1 + thisMonthDays), gridHeight, mLinePaint);
                }
            }

            // Steps one fixed 24-hour day per column, matching GanttCalendarView.
            startUtcTime += 1 * 24 * 60 * 60 * 1000;
        }
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    //按天/周/月显示
    public void setType(int mType) {
        this.mType = mType;
    }

    //天数
    public void setDays(int days) {
        this.days = days;
    }

    //每天多宽
    public void setDayWidth(int dayWidth) {
        this.dayWidth = dayWidth;
    }
}
