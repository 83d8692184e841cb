/*
 * Builds a date-and-time picker from wheels for year, month, day, hour and minute, each date wheel
 * followed by a one-item suffix wheel, and reports the chosen moment as a millisecond string.
 * Every constructor ends in initView, which inflates the layout, fills the wheels from one
 * snapshot of the current time and attaches listener objects that receive this picker. The
 * isQuaters flag and the year window (pre_year, late_year) are read by initView, so they must be
 * set before it runs. Both updateDays overloads turn the wheel indexes back into a Calendar,
 * shrink the day wheel to the month's length, store the result in mCalendarCurrent and notify the
 * listener when one is set.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelvara.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDateAndTimePicker extends LinearLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Looked up in initView; every constructor runs it, so hide* and setDateTime can rely on these
     * wheels.
     */
    AbstractWheel month, day, mins, hours;
    protected AbstractWheel year;
    boolean timeChanged = false;
    boolean timeScrolled = false;
    private AbstractWheelTextAdapter arrayWheelAdapter;

    /**
     * Replaced by a fresh Calendar on each updateDays call; null only if initView has not run.
     */
    private Calendar mCalendarCurrent;

    /**
     * 年月日的tip
     */
    private AbstractWheel monthSuffix, yearSuffix, daySuffix;

    private AbstractWheelTextAdapter monthSuffixAdapter, yearSuffixAdapter;

    /**
     * 是否是4个时间点 0,15,30,45
     */
    private boolean isQuaters = false;

    private DateTimeChangeListener mOnDateTimeChangeListener;

    /**
     * Set in initView to currentYear + late_year and used by setDateTime to map a year to a wheel
     * index; the defaults give a window of 30 years back and 30 years forward.
     */
    private int max_year = 0;
    private int pre_year = 30;
    private int late_year = 30;

    /**
     * Minute options in ascending order, parsed to ints by getCurCustomerIndex and updateDays.
     */
    private String[] minutes;

    public MyDateAndTimePicker(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyDateAndTimePicker);
        // Reads the first attribute of the styleable, before initView, because initView picks the
        // minute options from isQuaters.
        isQuaters = a.getBoolean(0, false);
        a.recycle();
        initView();
    }

    public MyDateAndTimePicker(Context context, AttributeSet attrs, int pre_year, int late_year) {
        super(context, attrs);
        this.mContext = context;
        // The year window must be stored before initView builds the year wheel from it.
        setPreAndLate(pre_year, late_year);
        initView();
    }

    /**
     * Gets current date.
     *
     * @return Calendar
     */
    public Calendar getCalendarCurrent() {
        return mCalendarCurrent;
    }

    /**
     * Set the date display when displaying editing.
     */
    public void setDateTime(long date) {
        Calendar calendar_s = Calendar.getInstance();
        // A date of 0 selects the current moment.
        if (date != 0)
            calendar_s.setTimeInMillis(date);

        int h = calendar_s.get(Calendar.MONTH);
        month.setCurrentItem(h);

        h = calendar_s.get(Calendar.YEAR);
        // Turns a year into its wheel index; with pre 30 and late 30, max_year is the current year
        // + 30, so the current year gives 60 - 30 = 30.
        h = pre_year + late_year - (max_year - h);
        year.setCurrentItem(h);

        h = calendar_s.get(Calendar.DAY_OF_MONTH) - 1;
        // A full 1..31 adapter lets any day be selected here before updateDays trims the wheel to
        // the month's real length.
        day.setViewAdapter(new NumericWheelAdapter(this, mContext, 1, 31, h));
        day.setCurrentItem(h);

        h = calendar_s.get(Calendar.HOUR_OF_DAY);
        hours.setCurrentItem(h);

        h = calendar_s.get(Calendar.MINUTE);
        // The minute is rounded up to the next option that is greater or equal. On the 5-minute
        // wheel, 7 gives "10" (index 2) and 5 gives "05". Minutes above 55, or above 45 in quarter
        // mode, give -1.
        int curCustomerIndex = getCurCustomerIndex(h);
        mins.setCurrentItem(curCustomerIndex);

        updateDays(year, month, day, hours, mins);
    }

    /**
     * Returns listener for event of {@link DateTimeChangeListener#onDateTimeChanged(String)}.
     */
    public DateTimeChangeListener getOnDateTimeChangeListener() {
        return mOnDateTimeChangeListener;
    }

    /**
     * Set the date listener.
     *
     * @param onChangeListener
     */
    public void setOnDateTimeChangeListener(DateTimeChangeListener onChangeListener) {
        this.mOnDateTimeChangeListener = onChangeListener;
    }

    /**
     * 隐藏分钟
     */
    public void hideMints(){
        mins.setVisibility(GONE);
    }

    /**
     * 隐藏小时
     */
    public void hideHours(){
        hours.setVisibility(GONE);
    }

    /**
     * 隐藏年
     */
    public void hideYear(){
        // The year, month and day wheels each hide their suffix wheel too; hours and minutes have
        // none.
        year.setVisibility(GONE);
        yearSuffix.setVisibility(GONE);
    }

    /**
     * 隐藏月
     */
    public void hideMonth(){
        month.setVisibility(GONE);
        monthSuffix.setVisibility(GONE);
    }

    /**
     * 隐藏天
     */
    public void hideDay(){
        day.setVisibility(GONE);
        daySuffix.setVisibility(GONE);
    }

    public void setQuaters(boolean isQuaters){
        // Only the next initView reads this, since the minutes array is built there.
        this.isQuaters = isQuaters;
    }

    public void setPreAndLate(int pre_year, int late_year){
        // initView builds the year range from these, and setDateTime and updateDays use pre_year
        // to map years to indexes.
        this.pre_year = pre_year;
        this.late_year = late_year;
    }

    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent and then added with explicit full-width, wrap-content
        // parameters.
        addView(mInflater.inflate(R.layout.layout_date_time_picker, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // One snapshot supplies every initial selection, so the wheels start on the same moment.
        Calendar calendar_s = Calendar.getInstance();

        month = findViewById(R.id.month);
        monthSuffix = findViewById(R.id.month_suffix);
        year = (AbstractWheel) findViewById(R.id.year);
        yearSuffix = (AbstractWheel) findViewById(R.id.year_suffix);
        day = findViewById(R.id.day);
        daySuffix = (AbstractWheel) findViewById(R.id.day_suffix);

        int currentHour = calendar_s.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar_s.get(Calendar.MINUTE);

        hours = (AbstractWheel) findViewById(R.id.hour);
        final HourWheelAdapter hourWheelAdapter = new HourWheelAdapter(this, mContext, currentHour);
        hours.setViewAdapter(hourWheelAdapter);

        if (isQuaters) {
            minutes = new String[]{"00", "15", "30", "45"};
        } else {
            minutes = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        }
        mins = (AbstractWheel) findViewById(R.id.mins);
        MinuteWheelAdapter minuteWheelAdapter = new MinuteWheelAdapter(this, mContext, minutes);
        mins.setViewAdapter(minuteWheelAdapter);
        // Cyclic, so scrolling past the last option wraps back to "00".
        mins.setCyclic(true);

        hours.setCurrentItem(currentHour);
        int curCustomerIndex = getCurCustomerIndex(currentMin);
        mins.setCurrentItem(curCustomerIndex);

        // One listener instance serves both time wheels, as do the clicking and scrolling
        // listeners below.
        HourMinuteChangingListener hourMinuteChangingListener = new HourMinuteChangingListener(this);
        hours.addChangingListener(hourMinuteChangingListener);
        mins.addChangingListener(hourMinuteChangingListener);

        HourMinuteClickingListener hourMinuteClickingListener = new HourMinuteClickingListener(this);
        hours.addClickingListener(hourMinuteClickingListener);
        mins.addClickingListener(hourMinuteClickingListener);

        HourMinuteScrollingListener hourMinuteScrollingListener = new HourMinuteScrollingListener(this);
        hours.addScrollingListener(hourMinuteScrollingListener);
        mins.addScrollingListener(hourMinuteScrollingListener);

        // Shared by the month and year wheels, whose changes alter the length of the month.
        final DateWheelChangingListener dateWheelChangingListener = new DateWheelChangingListener(this);

        int currentMonth = calendar_s.get(Calendar.MONTH);
        String monthsStr[] = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
        MonthWheelAdapter monthWheelAdapter = new MonthWheelAdapter(this, mContext, monthsStr, currentMonth);
        month.setViewAdapter(monthWheelAdapter);
        // Calendar.MONTH 从0开始，直接对应月份轮的下标
        month.setCurrentItem(currentMonth);
        month.addChangingListener(dateWheelChangingListener);

        String months_suffix[] = {"月"};
        monthSuffixAdapter = new TextWheelAdapter(this, mContext, months_suffix);
        monthSuffixAdapter.setTextSize(18);
        monthSuffix.setViewAdapter(monthSuffixAdapter);
        monthSuffix.setCurrentItem(0);

        int currentYear = calendar_s.get(Calendar.YEAR);
        max_year = currentYear + late_year;
        // The range is inclusive; with 30 back and 30 forward it holds 61 years with the current
        // year at index 30.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, mContext, currentYear - pre_year, currentYear + late_year, getYearIndex(currentYear, pre_year, max_year));
        year.setViewAdapter(numericWheelAdapter);
        year.setCurrentItem(getYearIndex(currentYear, pre_year, max_year));
        year.addChangingListener(dateWheelChangingListener);

        String years_suffix[] = {"年"};
        yearSuffixAdapter = new TextWheelAdapter(this, mContext, years_suffix);
        yearSuffixAdapter.setTextSize(18);
        yearSuffix.setViewAdapter(yearSuffixAdapter);
        yearSuffix.setCurrentItem(0);

        // No listener can be set during construction, so this call only sizes the day wheel and
        // fills mCalendarCurrent.
        updateDays(year, month, day);

        // Today is selected only after the day adapter for this month is installed.
        day.setCurrentItem(calendar_s.get(Calendar.DAY_OF_MONTH) - 1);
        day.addChangingListener(new DayWheelChangingListener(this));

        String days_suffix[] = {"日"};
        arrayWheelAdapter = new TextWheelAdapter(this, mContext, days_suffix);
        arrayWheelAdapter.setTextSize(18);
        daySuffix.setViewAdapter(arrayWheelAdapter);
        daySuffix.setCurrentItem(0);
    }

    private int getYearIndex(int year, int pre_year, int maxYear) {
        // Builds the year labels as strings and returns the position of the given year, which
        // equals year - minYear inside the range and -1 outside it; for year Y, pre 30 and maxYear
        // Y + 30 the list runs Y-30..Y+30 and the result is 30.
        int minYear = year - pre_year;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < maxYear - minYear + 1; i++) {
            list.add(String.valueOf(minYear + i));
        }
        return list.indexOf(String.valueOf(year));
    }

    /**
     * 返回大于或等于给定分钟的最近一个分钟选项的下标，没有则返回-1
     */
    private int getCurCustomerIndex(int minute) {
        // -1 marks that no candidate has been found yet. Only options at or after the minute
        // count.
        int diff = -1;
        int index = -1;
        for (int i = 0; i < minutes.length; i++) {
            int minuteItem = Integer.parseInt(minutes[i]);
            // Keeps the smallest non-negative difference; for minute 7 on the quarter list the
            // differences are -7, 8, 23, 38, so index 1 ("15") wins.
            int dif = minuteItem - minute;
            if (dif >= 0) {
                if (diff == -1) {
                    diff = dif;
                    index = i;
                }
                // The strict comparison keeps the earlier index on a tie.
                if (diff > dif) {
                    diff = dif;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day) {
        Calendar calendar_s = Calendar.getInstance();
        // Converts the wheel index back to a year, counting from the current year minus pre_year.
        calendar_s.set(Calendar.YEAR, calendar_s.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar_s.set(Calendar.MONTH, month.getCurrentItem());

        // The length of the selected month, which becomes the day wheel's upper bound.
        int maxDays = calendar_s.getActualMaximum(Calendar.DAY_OF_MONTH);

        int h = calendar_s.get(Calendar.DAY_OF_MONTH) - 1;
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, mContext, 1, maxDays, h);
        day.setViewAdapter(numericWheelAdapter);

        // Clamps the selected day to the new month; day 31 becomes 30 when switching to a 30-day
        // month.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);

        calendar_s.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        // Hours and minutes are not read here, so this Calendar keeps the clock time of the call.
        mCalendarCurrent = calendar_s;
        if (mOnDateTimeChangeListener != null)
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar_s.getTimeInMillis()));
    }

    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day, AbstractWheel hour, AbstractWheel min) {
        Calendar calendar_s = Calendar.getInstance();
        calendar_s.set(Calendar.YEAR, calendar_s.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar_s.set(Calendar.MONTH, month.getCurrentItem());
        // Setting day 1 first keeps the month fixed; rolling back one day wraps to the month's
        // last day, so February of a leap year gives 29.
        calendar_s.set(Calendar.DAY_OF_MONTH, 1);
        calendar_s.roll(Calendar.DAY_OF_MONTH, -1);

        int maxDays = calendar_s.get(Calendar.DAY_OF_MONTH);  //一个月的最大值

        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, mContext, 1, maxDays, day.getCurrentItem() - 1);
        day.setViewAdapter(numericWheelAdapter);

        // Same clamp as the other overload, e.g. day 31 becomes 28 in a common February.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);  //当前天
        day.setCurrentItem(curDay - 1, true);

        calendar_s.set(Calendar.DAY_OF_MONTH, curDay);
        calendar_s.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        // The minute comes from the option text at the wheel's index, so the index must lie within
        // the minutes array.
        calendar_s.set(Calendar.MINUTE, Integer.parseInt(minutes[min.getCurrentItem()]));
        // Seconds and milliseconds are zeroed so the result lands exactly on the chosen minute.
        calendar_s.set(Calendar.SECOND, 0);
        calendar_s.set(Calendar.MILLISECOND, 0);

        mCalendarCurrent = calendar_s;
        if (mOnDateTimeChangeListener != null)
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar_s.getTimeInMillis()));
    }

}
