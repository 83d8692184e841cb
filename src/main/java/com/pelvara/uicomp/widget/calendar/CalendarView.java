/*
 * Builds a month-calendar screen in code and redraws it from the schedules ScheduleManager
 * currently holds. The shared state is shownMonth, which is kept on day 1 of the displayed month,
 * and selectedDay. drawMonth rebuilds the day grid and then calls drawDay to rebuild the schedule
 * list. It runs on construction, on month moves, on selection, on refresh() and on each
 * onScheduleChanged. Loading is separate: loadShownMonths asks ScheduleManager for a three-month
 * window around shownMonth, and the redraw happens when the manager reports a change.
 */
package com.pelvara.uicomp.widget.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.calendar.ScheduleManager;
import com.pelvara.oa.model.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The month calendar of the schedule screen: a header with the month and arrows, a grid of the
 * month's days (today and the chosen day marked, a dot under days with schedules) and, below, the
 * chosen day's schedules; a tap on one opens its detail (com.pelvara.oa.ScheduleDetailActivity,
 * extra "schedule_id"). The schedules come from ScheduleManager.
 * <p>
 * The owner sets an {@link InitListener}: it is told once the view is attached, and then calls
 * initializeData() (load the shown months) and refresh() (draw what is known). clear() detaches
 * the view from ScheduleManager.
 */
public class CalendarView extends LinearLayout implements ScheduleManager.OnScheduleChangedListener {

    /**
     * Fired at most once per view, guarded by initNotified, even across detach and reattach.
     */
    public interface InitListener {
        void init();
    }

    private static final String DETAIL_ACTIVITY = "com.pelvara.oa.ScheduleDetailActivity";
    private static final int ACCENT = 0xFF2D8CF0;
    private static final int TEXT = 0xFF333333;
    private static final int HINT = 0xFF999999;

    private InitListener initListener;
    private boolean initNotified;
    /**
     * True from initializeData until clear(); onAttachedToWindow uses it to re-register after a
     * detach.
     */
    private boolean listening;
    /**
     * Keeps the time of day from construction until setSelectedDay clears it; loadShownMonths
     * zeroes the time on its own copy.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    /**
     * Defaults to today as of construction.
     */
    private CalendarInfo selectedDay = CalendarInfo.of(System.currentTimeMillis());

    private TextView monthText;
    private LinearLayout grid;
    private LinearLayout dayList;
    private TextView dayTitle;

    public CalendarView(Context context) {
        super(context);
        build();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build();
    }

    /**
     * Truncates to whole pixels; 44dp at density 1.5 gives 66px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void build() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Pinning day 1 stops month arithmetic drifting: from the 31st, adding one month clamps to
        // the 28th, and the next add stays on the 28th.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = text("‹", 22, TEXT);
        prev.setPadding(dp(20), dp(8), dp(20), dp(8));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        TextView next = text("›", 22, TEXT);
        next.setPadding(dp(20), dp(8), dp(20), dp(8));
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        monthText = text("", 17, TEXT);
        monthText.setGravity(Gravity.CENTER);
        header.addView(prev);
        header.addView(monthText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout week = new LinearLayout(getContext());
        week.setOrientation(HORIZONTAL);
        // Labels start on Sunday to match the grid, which also starts each row on Sunday.
        String[] names = {"日", "一", "二", "三", "四", "五", "六"};
        for (String name : names) {
            TextView label = text(name, 13, HINT);
            label.setGravity(Gravity.CENTER);
            week.addView(label, new LayoutParams(0, dp(28), 1f));
        }
        addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(getContext());
        line.setBackgroundColor(0xFFE5E5E5);
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        dayTitle = text("", 14, HINT);
        dayTitle.setPadding(dp(16), dp(8), dp(16), dp(8));
        addView(dayTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(getContext());
        dayList = new LinearLayout(getContext());
        dayList.setOrientation(VERTICAL);
        scroll.addView(dayList, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list whatever height is left below the grid.
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The first draw uses whatever ScheduleManager already holds; nothing is loaded yet.
        drawMonth();
    }

    private TextView text(CharSequence value, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * If the view is already attached (it has a window token), init fires at once; otherwise
     * onAttachedToWindow posts it.
     */
    public void setOnInitListener(InitListener listener) {
        this.initListener = listener;
        if (listener != null && getWindowToken() != null && !initNotified) {
            notifyInit();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers and redraws only while initializeData is in effect, since
        // onDetachedFromWindow removes the listener on every detach.
        if (listening) {
            ScheduleManager.getInstance().addListener(this);
            drawMonth();
        }
        if (initListener != null && !initNotified) {
            // Posting runs init on a later turn of the message loop, outside the attach callback.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyInit();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listening flag is left as it is, so the next attach can register again.
        ScheduleManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void notifyInit() {
        // Both setOnInitListener and the posted runnable can reach this point; the flag lets only
        // the first call through.
        if (initNotified || initListener == null) {
            return;
        }
        initNotified = true;
        initListener.init();
    }

    /** Listens to ScheduleManager and loads the shown month and the months around it. */
    public void initializeData() {
        // Set before registering, so a later reattach also re-registers.
        listening = true;
        ScheduleManager.getInstance().addListener(this);
        loadShownMonths();
    }

    /**
     * Requests from midnight on the first of the previous month to the first of the month after
     * next. For shownMonth = May 1, that is April 1 to July 1, which also covers the spill-over
     * days the grid shows from the neighbouring months.
     */
    private void loadShownMonths() {
        Calendar start = (Calendar) shownMonth.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.MONTH, -1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 3);
        ScheduleManager.getInstance().load(start.getTimeInMillis(), end.getTimeInMillis());
    }

    /** Draws the month and the chosen day's schedules from what ScheduleManager knows. */
    public void refresh() {
        drawMonth();
    }

    /** Stops listening to ScheduleManager. */
    public void clear() {
        // With listening false, later attaches no longer register this view.
        listening = false;
        ScheduleManager.getInstance().removeListener(this);
    }

    @Override
    public void onScheduleChanged() {
        // Any change redraws both the grid and the day list.
        drawMonth();
    }

    /** The chosen day. */
    public CalendarInfo getSelectedDay() {
        return selectedDay;
    }

    /**
     * A null day is ignored. shownMonth jumps to the day's month but nothing is loaded here; the
     * cell tap handler loads when the month changes.
     */
    public void setSelectedDay(CalendarInfo day) {
        if (day == null) {
            return;
        }
        selectedDay = day;
        shownMonth.clear();
        shownMonth.set(day.getYear(), day.getMonth(), 1);
        drawMonth();
    }

    /**
     * The draw right after the load shows cached data; onScheduleChanged redraws once
     * ScheduleManager reports new schedules.
     */
    final void moveMonth(int delta) {
        shownMonth.add(Calendar.MONTH, delta);
        loadShownMonths();
        drawMonth();
    }

    private void drawMonth() {
        monthText.setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(shownMonth.getTime()));
        grid.removeAllViews();
        Calendar cursor = (Calendar) shownMonth.clone();
        cursor.set(Calendar.DAY_OF_MONTH, 1);
        int month = cursor.get(Calendar.MONTH);
        // Backs up to the Sunday on or before the 1st. If the 1st is a Wednesday (DAY_OF_WEEK 4,
        // SUNDAY 1), it goes back 3 days.
        cursor.add(Calendar.DAY_OF_MONTH, -(cursor.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        CalendarInfo today = CalendarInfo.of(System.currentTimeMillis());
        ScheduleManager manager = ScheduleManager.getInstance();
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                final CalendarInfo day = new CalendarInfo(cursor.get(Calendar.YEAR), cursor.get(Calendar.MONTH),
                        cursor.get(Calendar.DAY_OF_MONTH));
                boolean inMonth = cursor.get(Calendar.MONTH) == month;
                // Queries ScheduleManager once per cell, so 35 or 42 queries per redraw.
                boolean busy = !manager.getSchedules(day.getStartMillis(), day.getEndMillis()).isEmpty();
                line.addView(dayCell(day, inMonth, day.isSameDay(today), day.isSameDay(selectedDay), busy),
                        new LayoutParams(0, dp(44), 1f));
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Stops only from the fifth row on, and only once the cursor has left the month. A
            // month always shows at least 5 rows; a month that runs into a sixth row shows 6.
            if (cursor.get(Calendar.MONTH) != month && row >= 4) {
                break;
            }
        }
        drawDay();
    }

    private View dayCell(final CalendarInfo day, boolean inMonth, boolean isToday, boolean isSelected, boolean busy) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        TextView number = text(String.valueOf(day.getDay()), 15, inMonth ? TEXT : HINT);
        number.setGravity(Gravity.CENTER);
        // The selected circle takes precedence over the today mark; a selected today shows only
        // the circle.
        if (isSelected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ACCENT);
            number.setBackgroundDrawable(circle);
            number.setTextColor(Color.WHITE);
        } else if (isToday) {
            number.setTextColor(ACCENT);
        }
        cell.addView(number, new LayoutParams(dp(30), dp(30)));
        View dot = new View(getContext());
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        // A transparent dot on days without schedules keeps every cell the same height.
        dotShape.setColor(busy ? ACCENT : Color.TRANSPARENT);
        dot.setBackgroundDrawable(dotShape);
        LayoutParams dotParams = new LayoutParams(dp(4), dp(4));
        dotParams.topMargin = dp(2);
        cell.addView(dot, dotParams);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be read before setSelectedDay, which moves shownMonth to the tapped
                // day's month; afterwards the comparison would never differ.
                boolean otherMonth = day.getMonth() != shownMonth.get(Calendar.MONTH);
                setSelectedDay(day);
                if (otherMonth) {
                    // A tap on a spill-over day changes the shown month, so its window is loaded.
                    loadShownMonths();
                }
            }
        });
        return cell;
    }

    private void drawDay() {
        Calendar calendar = Calendar.getInstance();
        // The title is formatted from midnight of the chosen day.
        calendar.setTimeInMillis(selectedDay.getStartMillis());
        dayTitle.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(calendar.getTime()));
        dayList.removeAllViews();
        List<ScheduleData> list = ScheduleManager.getInstance().getSchedules(selectedDay.getStartMillis(),
                selectedDay.getEndMillis());
        // An empty list shows a single placeholder row and adds no dividers.
        if (list.isEmpty()) {
            TextView empty = text("暂无日程", 14, HINT);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, dp(24), 0, dp(24));
            dayList.addView(empty, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        for (final ScheduleData data : list) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));
            String span = time.format(new Date(data.getStartAt()));
            // The end time is shown only when it is later than the start: 09:00 - 10:30, or just
            // 09:00 when the end is equal or earlier.
            if (data.getEndAt() > data.getStartAt()) {
                span += " - " + time.format(new Date(data.getEndAt()));
            }
            row.addView(text(span, 13, HINT));
            row.addView(text(data.getContent() == null ? "" : data.getContent(), 15, TEXT));
            if (!TextUtils.isEmpty(data.getLocation())) {
                row.addView(text(data.getLocation(), 13, HINT));
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(data);
                }
            });
            dayList.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View line = new View(getContext());
            line.setBackgroundColor(0xFFF0F0F0);
            // A 1px divider follows every row, the last one included.
            dayList.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Starts the detail screen by class name and passes the schedule id as "schedule_id".
     */
    final void openDetail(ScheduleData data) {
        Intent intent = new Intent();
        intent.setClassName(getContext(), DETAIL_ACTIVITY);
        intent.putExtra("schedule_id", data.getScheduleId());
        // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any RuntimeException from the start is swallowed, so the tap simply does nothing.
        try {
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            // detail screen not available
        }
    }
}
