package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 一周的日期(周一到周日), 点击选中一天; 今天之后的日期不能选
 */
public class CalendarLinearLayout extends LinearLayout {

    public interface OnSelectedDate {
        void onDateSelected(Date date);
    }

    private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    private final TextView[] dayViews = new TextView[7];
    private Date firstDay = ODDateUtils.getMondayOfWeek(new Date());
    private Date selectedDate;
    private OnSelectedDate onSelectedDate;

    public CalendarLinearLayout(Context context) {
        this(context, null);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            final int index = i;
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setLines(2);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date date = dayOf(index);
                    if (date.getTime() > System.currentTimeMillis()) {
                        return;
                    }
                    setSelectedDate(date);
                    if (onSelectedDate != null) {
                        onSelectedDate.onDateSelected(date);
                    }
                }
            });
            dayViews[i] = dayView;
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    /**
     * 显示 date 所在的一周
     */
    public void setDate(Date date) {
        firstDay = ODDateUtils.getMondayOfWeek(date);
        refresh();
    }

    public Date getFirstDay() {
        return firstDay;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        refresh();
    }

    public void setOnSelectedDate(OnSelectedDate onSelectedDate) {
        this.onSelectedDate = onSelectedDate;
    }

    private Date dayOf(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDay);
        calendar.add(Calendar.DAY_OF_MONTH, index);
        return calendar.getTime();
    }

    private void refresh() {
        long selectedDay = selectedDate == null ? -1 : ODDateUtils.getDayStartMillis(selectedDate.getTime());
        for (int i = 0; i < 7; i++) {
            Date date = dayOf(i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dayViews[i].setText(WEEK_DAYS[i] + "\n" + calendar.get(Calendar.DAY_OF_MONTH));
            boolean selected = ODDateUtils.getDayStartMillis(date.getTime()) == selectedDay;
            boolean future = date.getTime() > System.currentTimeMillis();
            dayViews[i].setTextColor(selected ? Color.parseColor("#289BF0") : future ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
        }
    }
}
