/*
 * Builds a wheel-based date and time picker from an inflated layout. It has year, month and day
 * wheels, an hour wheel from 0 to 23, a minute wheel stepped by 5, 15 or 30 minutes, and an
 * optional two-item half-day wheel, with one-item suffix wheels acting as labels. Each value wheel
 * triggers updateDays, which rebuilds the day wheel for the selected month, clamps the selected
 * day, builds a Calendar from the wheels and passes its epoch milliseconds as a string to the
 * OnDateTimeChangeListener. The year wheel index is an offset from the current year minus
 * pre_year, so pre_year, later_year and max_year must agree with the adapter built in initView or
 * setPreAndLate.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.design.widget.wheel.adapters.NumericWheelAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MyDateAndTimePicker extends LinearLayout {
    /**
     * Labels for the half-day wheel; calTimeWithHalfDay maps item 0 to hour 0 and item 1 to hour
     * 12.
     */
    private static final String[] HALF_DAY_ITEMS = {"上午", "下午"};
    protected AbstractWheel year;
    private AbstractWheel month;
    private AbstractWheel day;
    private AbstractWheel hours;
    private AbstractWheel mins;
    private AbstractWheel half_day;
    /**
     * The suffix wheels each hold a single label item and are only displayed, never read.
     */
    private AbstractWheel monthSuffix;
    private AbstractWheel yearSuffix;
    private AbstractWheel daySuffix;

    /**
     * Minute step labels currently on the mins wheel. The selected label is parsed back to an int
     * when the time is computed, so this array must be replaced together with the mins adapter.
     */
    private String[] minutes;

    private OnDateTimeChangeListener mOnDateTimeChangeListener;
    private Context mContext;

    /**
     * True while the hour or minute wheel is being dragged. The hour/minute change listener skips
     * updateDays then, and onScrollingFinished runs it once at the end.
     */
    private boolean timeScrolled = false;
    /**
     * Quarter steps take precedence over half-hour steps in minuteSteps.
     */
    private boolean isQuaters = false;
    private boolean isHalfHour = false;

    /**
     * Last year on the year wheel, curYear + later_year; setDateTime uses it to turn a year into a
     * wheel index.
     */
    private int max_year = 0;//转换器的最大年份

    /**
     * With both defaults the year wheel spans 301 years, with the current year at index 150.
     */
    private int pre_year = 150;//最多可选今年往前面推几年
    private int later_year = 150;//最多可选今年往后面推几年

    public MyDateAndTimePicker(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The attributes are read before initView because minuteSteps, called there, depends on
     * isQuaters and isHalfHour.
     */
    public MyDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.MyDateAndTimePicker);
        isQuaters = a.getBoolean(R.styleable.MyDateAndTimePicker_showQuaters, false);
        isHalfHour = a.getBoolean(R.styleable.MyDateAndTimePicker_halfHour, false);
        a.recycle();
        initView();
    }

    /**
     * year is still null here, so setPreAndLate only stores the range, and initView then builds
     * the year wheel from it.
     */
    public MyDateAndTimePicker(Context context, AttributeSet attrs, int pre_year, int later_year) {
        super(context, attrs);
        mContext = context;
        setPreAndLate(pre_year, later_year);
        initView();
    }

    /**
     * Only true has an effect. It hides the time wheels and the day label, and makes the year and
     * month labels INVISIBLE so they keep their space. False changes nothing, so hidden wheels are
     * not restored.
     */
    public void isShowYMD(boolean isFull) {
        if (isFull) {
            monthSuffix.setVisibility(View.INVISIBLE);
            yearSuffix.setVisibility(View.INVISIBLE);
            daySuffix.setVisibility(View.GONE);
            hours.setVisibility(View.GONE);
            mins.setVisibility(View.GONE);
            half_day.setVisibility(View.GONE);
        }
    }

    /**
     * 支持设置今年往前和往后推n年的年份区间范围
     *
     * @param pre_year   往前推pre_year年
     * @param later_year 往后推later_year年
     */

    public void setPreAndLate(int pre_year, int later_year) {
        this.pre_year = pre_year;
        this.later_year = later_year;
        // Before initView has run there is no wheel to rebuild, and the stored range is used
        // later.
        if (year != null) {
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            max_year = curYear + later_year;//转换器的最大年份
            // getYearIndex returns pre_year here; for example, pre_year 2 and later_year 3 give
            // six years with the current year at index 2. The selection is reset to the current
            // year.
            this.year.setViewAdapter(new DateNumericAdapter(mContext, curYear - pre_year, max_year, getYearIndex(curYear, pre_year, max_year)));
            this.year.setCurrentItem(getYearIndex(curYear, pre_year, max_year));
            // Recomputes the day range for the new year and reports the resulting time.
            updateDays(half_day);
        }
    }

    /**
     * Returns a new array on each call; quarters win when both flags are set.
     */
    private String[] minuteSteps() {
        if (isQuaters) {
            return new String[]{"00", "15", "30", "45"};
        } else if (isHalfHour) {
            return new String[]{"00", "30"};
        } else {
            return new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        }
    }

    public void setQuaters(boolean isQuaters) {
        this.isQuaters = isQuaters;
        if (mins != null) {
            // The old minute value is read before the arrays are swapped, because the wheel index
            // refers to a different step once minutes is replaced.
            int oldMin = StringUtils.toInt(minutes[mins.getCurrentItem()]);
            minutes = minuteSteps();
            mins.setViewAdapter(new MinutesArrayAdapter(mContext, minutes, 0));
            // Selects the first new step at or above the old minute; for example, 20 with quarter
            // steps selects "30".
            mins.setCurrentItem(getCurCustomerIndex(oldMin));
            updateDays(half_day);
        }
    }

    /**
     * Also sets isHalfHour, so later minute lookups use the 0/1 rule in getCurCustomerIndex, but
     * the minutes array is not rebuilt here. Once the wheel is visible, updateDays takes the time
     * from the half-day wheel instead of the hour and minute wheels.
     */
    public void showHalfDay() {
        half_day.setVisibility(View.VISIBLE);
        this.isHalfHour = true;
    }

    public void hideYear() {
        year.setVisibility(View.GONE);
        yearSuffix.setVisibility(View.GONE);
    }

    public void hideMonth() {
        month.setVisibility(View.GONE);
        monthSuffix.setVisibility(View.GONE);
    }

    public void hideDay() {
        day.setVisibility(View.GONE);
        daySuffix.setVisibility(View.GONE);
    }

    public void hideHours() {
        hours.setVisibility(View.GONE);
    }

    public void hideMints() {
        mins.setVisibility(View.GONE);
    }

    public void setDateTime(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        // Zero means the current time.
        if (milliseconds != 0) {
            calendar.setTimeInMillis(milliseconds);
        }
        // Calendar.MONTH values go straight to the month wheel index.
        month.setCurrentItem(calendar.get(Calendar.MONTH));
        int curYear = calendar.get(Calendar.YEAR);
        // The year index is the year minus the first year on the wheel. With pre_year = later_year
        // = 150 and max_year = Y + 150, the year Y - 3 gives 300 - 153 = 147. max_year comes from
        // the clock at the time the wheel was built.
        year.setCurrentItem(pre_year + later_year - (max_year - curYear));
        // The day index is the day of month minus 1; updateDays below clamps it to the month
        // length.
        day.setCurrentItem(calendar.get(Calendar.DATE) - 1);

        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        // A minute that falls between steps rounds up to the next step.
        int curCustomerIndex = getCurCustomerIndex(calendar.get(Calendar.MINUTE));
        mins.setCurrentItem(curCustomerIndex);

        if (half_day != null) {
            // Hours before 12 select the first half-day item. Every other hour selects the second.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                half_day.setCurrentItem(0);
            } else {
                half_day.setCurrentItem(1);
            }
        }
        // Recomputes the day range for the selected month and reports the resulting time to the
        // listener.
        updateDays(half_day);
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and then added with explicit width and height, so
        // the layout root's own layout params are not used.
        View view = inflater.inflate(R.layout.date_time_layout, null);
        this.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Calendar calendar = Calendar.getInstance();
        month = (AbstractWheel) this.findViewById(R.id.month);
        monthSuffix = this.findViewById(R.id.month_suffix);
        year = (AbstractWheel) this.findViewById(R.id.year);
        yearSuffix = this.findViewById(R.id.year_suffix);
        day = this.findViewById(R.id.day);
        daySuffix = this.findViewById(R.id.day_suffix);
        half_day = this.findViewById(R.id.half_day);
        MinutesArrayAdapter halfDayAdapter = new MinutesArrayAdapter(mContext, HALF_DAY_ITEMS, 0);
        half_day.setViewAdapter(halfDayAdapter);
        // The wheel has two fixed items, so it does not wrap.
        half_day.setCyclic(false);
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);
        hours = this.findViewById(R.id.hour);
        ClockNumericAdapter hourAdapter = new ClockNumericAdapter(mContext, 0, 23, curHour);
        hours.setViewAdapter(hourAdapter);
        //初始化分钟
        minutes = minuteSteps();
        mins = this.findViewById(R.id.mins);
        MinutesArrayAdapter minsAdapter = new MinutesArrayAdapter(mContext, minutes, 0);
        mins.setViewAdapter(minsAdapter);
        // Minutes wrap around, unlike the half-day wheel.
        mins.setCyclic(true);
        //Determine the minutes for the current time.
        hours.setCurrentItem(curHour);
        int curCustomerIndex = getCurCustomerIndex(curMin);
        mins.setCurrentItem(curCustomerIndex);
        //end mins init methods

        // Hours and mins changed event
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Skips intermediate updates while the user drags the hour or minute wheel.
                if (!timeScrolled) {
                    updateDays(half_day);
                }
            }
        };
        hours.addChangingListener(changedListener);
        mins.addChangingListener(changedListener);

        //时分非上拉/下拉事件的选择事件处理
        OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // Tapping an item selects it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(clickedListener);
        mins.addClickingListener(clickedListener);

        //时分上拉/下拉事件的选择事件处理
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                timeScrolled = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The flag is cleared before updating so the change listener resumes for later
                // changes that are not drags.
                timeScrolled = false;
                updateDays(half_day);
            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        // A second listener for the date wheels that always updates; the scroll flag does not
        // apply to them.
        changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        };
        int curMon = calendar.get(Calendar.MONTH);
        // Month names as Chinese numerals; the 月 label sits on its own suffix wheel.
        String months[] = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一",
                "十二"};
        DateArrayAdapter mAdapter = new DateArrayAdapter(mContext, months, curMon);
        this.month.setViewAdapter(mAdapter);
        // the month wheel is 0-based like Calendar.MONTH
        this.month.setCurrentItem(curMon);
        this.month.addChangingListener(changedListener);

        String month_suffix[] = new String[]{"月"};
        PrefixAdapter prefixAdapter = new PrefixAdapter(mContext, month_suffix);
        prefixAdapter.setTextSize(18);
        monthSuffix.setViewAdapter(prefixAdapter);
        monthSuffix.setCurrentItem(0);

        // year
        int curYear = calendar.get(Calendar.YEAR);
        // Same range as setPreAndLate: years curYear - pre_year through max_year, with the current
        // year selected.
        max_year = curYear + later_year;//转换器的最大年份
        this.year.setViewAdapter(new DateNumericAdapter(mContext, curYear - pre_year, max_year, getYearIndex(curYear, pre_year, max_year)));
        this.year.setCurrentItem(getYearIndex(curYear, pre_year, max_year));
        this.year.addChangingListener(changedListener);

        String year_suffix[] = new String[]{"年"};
        PrefixAdapter yearAdapter = new PrefixAdapter(mContext, year_suffix);
        yearAdapter.setTextSize(18);
        yearSuffix.setViewAdapter(yearAdapter);
        yearSuffix.setCurrentItem(0);
        // day
        updateDays(year, month, day);
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        });

        // Switching the half of the day recomputes the time at 00:00 or 12:00.
        half_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays(half_day);
            }
        });

        String day_suffix[] = new String[]{"日"};
        PrefixAdapter dayAdapter = new PrefixAdapter(mContext, day_suffix);
        dayAdapter.setTextSize(18);
        daySuffix.setViewAdapter(dayAdapter);
        daySuffix.setCurrentItem(0);
        // Reports the initial time if a listener is already set.
        updateDays(half_day);
    }

    /**
     * Maps a minute value to a minutes index. In half-hour mode any non-zero minute maps to 1,
     * even 45. Otherwise it picks the step with the smallest non-negative difference, which is the
     * first step at or above curMin. For example, 7 with 5-minute steps gives differences -7, -2,
     * 3 and so on, so the index is 2 ("10"). If every step is below curMin, as with 58 and
     * 5-minute steps, it returns -1.
     */
    private int getCurCustomerIndex(int curMin) {
        if (isHalfHour) {
            return curMin != 0 ? 1 : 0;
        } else {
            int curCustomerIndex = -1;
            int standard = -1;
            for (int i = 0; i < minutes.length; i++) {
                int tag = StringUtils.toInt(minutes[i]) - curMin;
                if (tag < 0) {
                    continue;
                }
                if (standard == -1) {
                    standard = tag;
                    curCustomerIndex = i;
                }
                if (tag < standard) {
                    standard = tag;
                    curCustomerIndex = i;
                }
            }
            return curCustomerIndex;
        }
    }

    /**
     * Lists every year label from year - pre_year to max_year and returns the position of year.
     * That is pre_year when the range contains year, and -1 when it does not.
     */
    private int getYearIndex(int year, int pre_year, int max_year) {
        int minYear = year - pre_year;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < max_year - minYear + 1; i++) {
            list.add(String.valueOf(minYear + i));
        }
        return list.indexOf(String.valueOf(year));
    }

    /**
     * Used once in initView. The year is today's year minus pre_year plus the wheel index, and
     * getActualMaximum gives the length of that month, for example 29 for February in a leap year.
     * The reported milliseconds keep the clock time of the call, because no hour or minute is set.
     */
    void updateDays(AbstractWheel year, AbstractWheel month, AbstractWheel day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int realDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, realDay, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the selected day within the month; for example, day 31 becomes 30 when April is
        // chosen.
        int curDay = Math.min(realDay, day.getCurrentItem() + 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * Every caller passes half_day, so the branch depends on whether that wheel is visible.
     */
    void updateDays(AbstractWheel ampm_wheel) {
        //判断是否支持半天制
        if (half_day == null || ampm_wheel.getVisibility() != View.VISIBLE) {
            calTimeWithoutHalfDay();
        } else {
            calTimeWithHalfDay();
        }
    }

    /**
     * Takes the date from the wheels and fixes the time at 00:00:00.000 for the first half-day
     * item or 12:00:00.000 for the second.
     */
    private void calTimeWithHalfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Setting day 1 first keeps the month change from overflowing into the next month when
        // today's day is past its length, for example the 31st with a 30-day month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll wraps within the month without changing it, so day 1 rolled back by one becomes the
        // last day, for example 28 for February in a common year.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int realDay = calendar.get(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, realDay, day.getCurrentItem() - 1));
        // Clamps the selected day to the month; for example, day 31 becomes 30 for April.
        int curDay = Math.min(realDay, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        calendar.set(Calendar.DAY_OF_MONTH, curDay);

        if (half_day.getCurrentItem() == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    /**
     * Uses the same date steps as calTimeWithHalfDay. It then takes the hour from the hour wheel,
     * whose index equals the hour from 0 to 23, and the minute parsed from the selected step
     * label, and clears seconds and milliseconds.
     */
    private void calTimeWithoutHalfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - pre_year + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int realDay = calendar.get(Calendar.DAY_OF_MONTH);
        int curDay = Math.min(realDay, day.getCurrentItem() + 1);
        day.setViewAdapter(new DateNumericAdapter(mContext, 1, realDay, day.getCurrentItem() - 1));
        day.setCurrentItem(curDay - 1, true);
        calendar.set(Calendar.DAY_OF_MONTH, curDay);

        calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
        calendar.set(Calendar.MINUTE, StringUtils.toInt(minutes[mins.getCurrentItem()]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(String.valueOf(calendar.getTimeInMillis()));
        }
    }

    public OnDateTimeChangeListener getOnDateTimeChangeListener() {
        return mOnDateTimeChangeListener;
    }

    /**
     * Holds one listener at a time; setting a new one replaces the previous one.
     */
    public void setOnDateTimeChangeListener(OnDateTimeChangeListener onDateTimeChangeListener) {
        this.mOnDateTimeChangeListener = onDateTimeChangeListener;
    }

    /**
     * Adapter for numeric date fields (year, day).
     */
    protected class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * Shows minValue through maxValue with text size 18.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(18);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            // Every picker adapter applies the same sans-serif face and 10 px of top and bottom
            // padding.
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, 10, 0, 10);
        }
    }

    /**
     * Adapter for  对于月份字段
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            setTextSize(18);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, 10, 0, 10);
        }
    }

    /**
     * Minutes adapter
     */
    private class MinutesArrayAdapter extends ArrayWheelAdapter<String> {

        public MinutesArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            setTextSize(18);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, 10, 0, 10);
        }
    }

    /**
     * Hours adapter
     */
    private class ClockNumericAdapter extends NumericWheelAdapter {

        public ClockNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(18);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, 10, 0, 10);
        }
    }

    /**
     * Raw ArrayWheelAdapter for the one-item suffix labels; callers set its text size because the
     * constructor does not.
     */
    private class PrefixAdapter extends ArrayWheelAdapter {
        public PrefixAdapter(Context context, Object[] items) {
            super(context, items);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);

            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setPadding(0, 10, 0, 10);
        }
    }

    /**
     * Receives the selected moment as a decimal string of epoch milliseconds on each
     * recomputation.
     */
    public interface OnDateTimeChangeListener {
        void onDateTimeChanged(String datetm);
    }
}
