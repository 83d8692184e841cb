/*
 * Shows a bottom-anchored dialog of scroll wheels for picking a date and time, or for picking a
 * reminder offset made of a count and a unit. Builder collects the start time, the enabled fields
 * as bit flags, the year range, the minute and second steps, the time bounds and the callbacks.
 * The constructor copies all of it in init, and onCreate binds the layout and fills the wheels
 * through setupWheels. Every wheel move goes through one MyWheelChangeListener, which writes the
 * picked value into the shared year, month, day, hour, minute, second and halfDay fields and
 * checks them against the minimum and maximum time. When the fields fall outside those bounds, the
 * listener moves the wheels to the bound that was crossed. show snapshots the fields, so the
 * negative and cancel callbacks report the values as they were when the dialog appeared.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.utils.TimePickerDialogUtil;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.design.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TimePickerDialog extends Dialog {

    /**
     * The builder is kept after init because setupWheels and the wheel listener still read
     * hourFormat, minuteStep, secondStep and the time bounds from it.
     */
    protected final Builder builder;
    protected Context context;
    protected CharSequence title;
    /**
     * False when the builder had no title; onCreate then builds the title text from the picked
     * values instead.
     */
    protected boolean hasTitle = true;
    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected boolean cyclic;
    /**
     * When true, the positive, negative and clear buttons each dismiss the dialog after running
     * their callback.
     */
    protected boolean dismissOnClick;

    /**
     * Which wheels are shown. init sets them from the builder flags, and updateRemindMode rewrites
     * them when the user switches between the reminder mode and the date mode.
     */
    protected boolean yearEnabled;
    protected boolean monthEnabled;
    protected boolean dayEnabled;
    protected boolean hourEnabled;
    protected boolean minuteEnabled;
    protected boolean secondEnabled;
    protected boolean halfDayEnabled;
    protected boolean remindEnabled;
    protected boolean remindTypeEnabled;
    /**
     * remindAvailable is fixed by the builder and decides whether the mode tabs are set up through
     * updateRemindMode. remindSelected says which mode is active and chooses the callback that the
     * positive button runs.
     */
    protected boolean remindAvailable;
    protected boolean remindSelected;

    /**
     * Values offered by each wheel, in wheel order, so a wheel item index maps straight to a
     * value. An array stays null when its flag was not set.
     */
    protected int[] yearValues;
    protected int[] monthValues;
    protected int[] dayValues;
    protected int[] hourValues;
    protected int[] minuteValues;
    protected int[] secondValues;

    /**
     * Snapshot taken in show. The negative and cancel callbacks report it, and clampToRange falls
     * back to it when a bound's value is not on a wheel.
     */
    protected int shownDay;
    protected int shownMonth;
    protected int shownYear;
    protected int shownHour;
    protected int shownMinute;
    protected int shownSecond;
    protected int shownHalfDay;

    /**
     * The current pick. month is one-based, and hour always runs 0 to 23 whatever hourFormat is.
     * halfDay is 0 or 1 and follows the half-day wheel.
     */
    protected int day;
    protected int month;
    protected int year;
    protected int hour;
    protected int minute;
    protected int second;
    protected int halfDay;

    /**
     * remindValues is derived from remindType through getValuesForUnit. remindValue and remindType
     * are what the positive button hands to the remind callback.
     */
    protected String[] remindValues;
    protected String remindValue;
    protected String remindType;
    protected String[] remindTypeLabels;
    protected String[] halfDayLabels;

    protected TextView titleView;
    protected TextView remindView;
    protected TextView selfDefinedView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected TextView clearButton;

    protected LinearLayout yearOption;
    protected LinearLayout monthOption;
    protected LinearLayout dayOption;
    protected LinearLayout hourOption;
    protected LinearLayout minuteOption;
    protected LinearLayout secondOption;
    protected LinearLayout remindOption;
    protected LinearLayout remindTypeOption;
    protected LinearLayout halfDayOption;

    protected WheelVerticalView yearWheel;
    protected WheelVerticalView monthWheel;
    protected WheelVerticalView dayWheel;
    protected WheelVerticalView hourWheel;
    protected WheelVerticalView halfDayWheel;
    protected WheelVerticalView minuteWheel;
    protected WheelVerticalView secondWheel;
    protected WheelVerticalView remindWheel;
    protected WheelVerticalView remindTypeWheel;

    protected ClearCallback clearCallback;
    protected DateChangedCallback dateChangedCallback;
    protected SingleButtonClickedCallback positiveCallback;
    protected SingleButtonClickedCallback negativeCallback;
    protected CancelCallback cancelCallback;
    protected OnReMindClickCallback remindClickCallback;

    /**
     * Only the year adapter from setupWheels is kept in a field; change handling builds fresh
     * adapters for every wheel.
     */
    protected MyDataPickerWheelAdapter yearAdapter;

    private MyWheelChangeListener changeListener;
    private MyWheelClickListener clickListener;
    /**
     * Wheels that already carry the shared listeners; see hookWheel.
     */
    private final Set<AbstractWheel> hookedWheels = new HashSet<AbstractWheel>();

    /**
     * init runs at once, so every builder value is copied before onCreate, but views are not bound
     * until onCreate.
     */
    protected TimePickerDialog(Builder builder) {
        super(builder.context, builder.theme);
        this.builder = builder;
        init();
    }

    /**
     * Builds epoch milliseconds in the default time zone from a one-based month, with milliseconds
     * cleared; for example, month 3 is stored as Calendar.MONTH 2. The default Calendar is
     * lenient, so out-of-range fields roll over: day 32 of month 1 gives day 1 of month 2.
     */
    public static long toTimeInMillis(int year, int month, int day, int hour, int minutes, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Linear search that returns the first index holding val. It returns -1 when val is absent or
     * the array is null or empty.
     */
    private int indexOfInt(int[] array, int val) {
        if (array == null || array.length == 0) return -1;
        for (int i = 0; i < array.length; i++) {
            int item = array[i];
            if (val == item) return i;
        }
        return -1;
    }

    /**
     * Same search for strings. A null or empty val also gives -1.
     */
    private int indexOfString(String[] array, String val) {
        if (array == null || TextUtils.isEmpty(val) || array.length == 0) return -1;
        for (int i = 0; i < array.length; i++) {
            String item = array[i];
            if (val.equals(item)) return i;
        }
        return -1;
    }

    /**
     * Maps one of the three unit labels from getRemindUnits to the counts its wheel offers. Any
     * other label gives null.
     */
    private String[] getValuesForUnit(String unit) {
        String[] result = null;
        if ("分钟".equals(unit)) {
            // Eleven counts, from 5 to 55 in steps of 5.
            result = new String[]{"5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        } else if ("小时".equals(unit)) {
            // Counts 1 to 23: the array has 23 slots, and slot i holds i + 1.
            result = new String[23];
            for (int i = 0; i < result.length; i++) {
                result[i] = "" + (i + 1);
            }
        } else if ("天".equals(unit)) {
            // Counts 1 to 30, built the same way.
            result = new String[30];
            for (int i = 0; i < result.length; i++) {
                result[i] = "" + (i + 1);
            }
        }
        return result;
    }

    /**
     * Unit labels for the remind type wheel. init uses the first one when the builder gives no
     * unit.
     */
    private String[] getRemindUnits() {
        return new String[]{"天", "小时", "分钟"};
    }

    /**
     * Chooses the visible wheels for the active mode and rebuilds them. It runs from onCreate when
     * reminders are available and from both tab clicks. halfDayEnabled is not touched, so the
     * half-day wheel keeps its visibility in both modes.
     */
    private void updateRemindMode() {
        remindView.setVisibility(View.VISIBLE);
        selfDefinedView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        // Remind mode shows only the remind value and unit wheels; the other mode shows the date,
        // hour and minute wheels that have values but never seconds. The title is hidden in both.
        if (remindSelected) {
            yearEnabled = monthEnabled = dayEnabled = hourEnabled = minuteEnabled = secondEnabled = false;
            remindEnabled = remindTypeEnabled = true;
        } else {
            yearEnabled = yearValues != null;
            monthEnabled = monthValues != null;
            dayEnabled = dayValues != null;
            hourEnabled = hourValues != null;
            minuteEnabled = minuteValues != null;
            secondEnabled = remindEnabled = remindTypeEnabled = false;
        }
        setupWheels();
    }

    /**
     * Turns values into wheel labels with zero padding. Years are padded to four digits, so 7
     * becomes "0007" and 123 becomes "0123", and a year of 1000 or more is written as it is. Other
     * values are padded to two digits, so 5 becomes "05".
     */
    private String[] formatValues(int[] values, boolean shouldFormatForYear) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            if (shouldFormatForYear) {
                if (v < 10) {
                    result[i] = "000" + v;
                } else if (v < 100) {
                    result[i] = "00" + v;
                } else if (v < 1000) {
                    result[i] = "0" + v;
                } else result[i] = "" + v;
            } else {
                if (v < 10) {
                    result[i] = "0" + v;
                } else result[i] = "" + v;
            }

        }
        return result;
    }

    /**
     * Rebuilds the day wheel after the year or month changed, keeping the same day number where
     * the new month has it. The old day is read from the wheel before dayValues is replaced,
     * because the wheel index refers to the old array.
     */
    private void updateDay() {
        Log.e("AAA", "updateDay");
        if (!dayEnabled) return;
        int currentDay = dayValues[dayWheel.getCurrentItem()];
        dayValues = getDayValues(year, month);
        int newItem = indexOfInt(dayValues, currentDay);
        // When the kept day does not exist in the new month, the wheel goes to the last day. For
        // example, day 31 moving to a 30-day month finds no match and lands on index 29, which is
        // day 30.
        if (newItem == -1) {
            newItem = dayValues.length - 1;
        }
        dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(dayValues, false), newItem, true));
        dayWheel.setCurrentItem(newItem);
    }

    /**
     * Builds the title from the current fields, adding each enabled unit followed by its suffix
     * string. It runs from onCreate when no title was given, and again after every accepted wheel
     * change or clamp. A title set through the builder is therefore replaced once the user moves a
     * wheel.
     */
    private void updateTitle() {
        StringBuilder sb = new StringBuilder();
        if (yearEnabled) {
            sb.append(year).append(context.getString(R.string.year_suffix));
        }
        if (monthEnabled) {
            sb.append(month).append(context.getString(R.string.month_suffix));
        }
        if (dayEnabled) {
            sb.append(day).append(context.getString(R.string.day_suffix)).append(" ");
            // The weekday comes from getTimeInMillis of the current fields. Calendar.DAY_OF_WEEK
            // counts from 1, so subtracting 1 indexes WEEK_DAY_NAMES from 0.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getTimeInMillis());
            int index = calendar.get(Calendar.DAY_OF_WEEK);
            sb.append(TimePickerDialogUtil.WEEK_DAY_NAMES[index - 1]).append(" ");
        }
        if (halfDayEnabled) {
            sb.append(halfDay == 0 ? context.getString(R.string.am) : context.getString(R.string.pm)).append(" ");
        }
        if (hourEnabled) {
            // The hour is shown as its 0 to 23 value even when the wheel labels use the
            // twelve-hour form.
            sb.append(hour).append(context.getString(R.string.hour_suffix));
        }
        if (minuteEnabled) {
            sb.append(minute).append(context.getString(R.string.minute_suffix));
        }
        if (secondEnabled) {
            sb.append(second).append(context.getString(R.string.second_suffix));
        }
        titleView.setText(sb.toString());
    }

    /**
     * Uses the same one-based month handling as toTimeInMillis, applied to the dialog's current
     * fields.
     */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Copies the builder state into the dialog and computes the value list of each enabled wheel.
     * It must finish before onCreate, because setupWheels and updateTitle read only these fields.
     */
    public void init() {
        context = builder.context;
        positiveText = builder.positiveText;
        negativeText = builder.negativeText;
        if (builder.title == null) {
            hasTitle = false;
        } else {
            title = builder.title;
        }

        // The date and time fields are copied before the flags are read. getDayValues needs year
        // and month, and getMinuteValues and getSecondValues snap minute and second to their
        // steps.
        year = builder.year;
        month = builder.month;
        day = builder.day;

        hour = builder.hour;
        minute = builder.minute;
        second = builder.second;
        halfDay = builder.halfDay;
        final int hourFormat = builder.hourFormat;

        cyclic = builder.cyclic;
        dismissOnClick = builder.dismissOnClick;
        remindAvailable = builder.remindEnabled;

        dateChangedCallback = builder.dateChangedCallback;
        positiveCallback = builder.positiveCallback;
        negativeCallback = builder.negativeCallback;
        clearCallback = builder.clearCallback;
        cancelCallback = builder.cancelCallback;
        remindClickCallback = builder.remindClickCallback;

        // bit flags: 1 year, 2 month, 4 day, 8 hour, 16 minute, 32 second, 64 half day
        final int flags = builder.flags;
        // Each bit enables one wheel and builds its value list; a wheel whose bit is clear keeps a
        // null list.
        if ((flags & 1) == 1) {
            yearEnabled = true;
            yearValues = getYearValues(builder);
        }
        if ((flags & 2) == 2) {
            monthEnabled = true;
            monthValues = getMonthValues();
        }
        if ((flags & 4) == 4) {
            dayEnabled = true;
            dayValues = getDayValues(year, month);
        }
        if ((flags & 8) == 8) {
            hourEnabled = true;
            hourValues = getHourValues();
        }
        // The half-day wheel appears when bit 64 is set, or when the hour bit is set together with
        // a non-zero hourFormat, which selects twelve-hour labels.
        if ((flags & 64) == 64 ||
                (
                        (flags & 8) == 8
                                && builder.hourFormat != 0
                )) {
            halfDayEnabled = true;
            halfDayLabels = getHalfDayLabels();
        }
        if ((flags & 16) == 16) {
            minuteEnabled = true;
            minuteValues = getMinuteValues(builder);
        }
        if ((flags & 32) == 32) {
            secondEnabled = true;
            secondValues = getSecondValues(builder);
        }
        // Reminder state is set up only when the builder enables reminders. A missing unit
        // defaults to the first label, the count list is derived from the unit, and a missing
        // count defaults to the first count in that list.
        if (remindAvailable) {
            remindSelected = builder.remindSelected;
            remindTypeLabels = getRemindUnits();
            if (!TextUtils.isEmpty(builder.remindType)) {
                remindType = builder.remindType;
            } else {
                remindType = remindTypeLabels[0];
            }
            remindValues = getValuesForUnit(remindType);
            if (!TextUtils.isEmpty(builder.remindValue)) {
                this.remindValue = builder.remindValue;
            } else {
                this.remindValue = remindValues[0];
            }
        }
    }

    /**
     * Shows, fills and positions every enabled wheel and hides the rest. It runs again on each
     * mode switch, so the listeners are created only once, and hookWheel keeps them from being
     * added twice.
     */
    protected void setupWheels() {
        if (changeListener == null) changeListener = new MyWheelChangeListener();
        if (clickListener == null) clickListener = new MyWheelClickListener();
        if (yearEnabled) {
            // A value missing from its list puts the wheel on item 0.
            int currentItem = indexOfInt(yearValues, year);
            yearOption.setVisibility(View.VISIBLE);
            yearAdapter = new MyDataPickerWheelAdapter(context, formatValues(yearValues, true), true);
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setCurrentItem(currentItem == -1 ? 0 : currentItem);
            yearWheel.setCyclic(cyclic);
            hookWheel(yearWheel);
        } else {
            yearOption.setVisibility(View.GONE);
        }
        if (monthEnabled) {
            int currentItem = indexOfInt(monthValues, month);
            monthOption.setVisibility(View.VISIBLE);
            monthWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(monthValues, false), true));
            monthWheel.setCurrentItem(currentItem == -1 ? 0 : currentItem);
            monthWheel.setCyclic(cyclic);
            hookWheel(monthWheel);
        } else {
            monthOption.setVisibility(View.GONE);
        }
        if (dayEnabled) {
            int currentItem = indexOfInt(dayValues, day);
            dayOption.setVisibility(View.VISIBLE);
            dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(dayValues, false), true));
            dayWheel.setCurrentItem(currentItem == -1 ? 0 : currentItem);
            dayWheel.setCyclic(cyclic);
            hookWheel(dayWheel);
        } else {
            dayOption.setVisibility(View.GONE);
        }
        if (halfDayEnabled) {
            halfDayOption.setVisibility(View.VISIBLE);
            halfDayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, halfDayLabels, true));
            // halfDay, which is 0 or 1, is used directly as the item index.
            halfDayWheel.setCurrentItem(halfDay);
            halfDayWheel.setCyclic(cyclic);
            hookWheel(halfDayWheel);
        } else {
            halfDayOption.setVisibility(View.GONE);
        }
        if (hourEnabled) {
            int currentItem = indexOfInt(hourValues, hour);
            hourOption.setVisibility(View.VISIBLE);
            // Hour labels depend on builder.hourFormat, but the values stay 0 to 23, so the item
            // index still equals the hour.
            hourWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, getHourLabels(hourValues, builder.hourFormat), true));
            hourWheel.setCurrentItem(currentItem == -1 ? 0 : currentItem);
            hourWheel.setCyclic(cyclic);
            hookWheel(hourWheel);
        } else {
            hourOption.setVisibility(View.GONE);
        }
        if (minuteEnabled) {
            int currentItem = indexOfInt(minuteValues, minute);
            minuteOption.setVisibility(View.VISIBLE);
            minuteWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(minuteValues, false), true));
            // When minute is not in the list, the index is derived from the step; for example,
            // minute 17 with step 5 gives item 3, which is 15. getMinuteValues has normally
            // already snapped minute to a listed value.
            minuteWheel.setCurrentItem(currentItem == -1 ? minute / builder.minuteStep : currentItem);
            minuteWheel.setCyclic(cyclic);
            hookWheel(minuteWheel);
        } else {
            minuteOption.setVisibility(View.GONE);
        }
        if (secondEnabled) {
            secondOption.setVisibility(View.VISIBLE);
            secondWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(secondValues, false), true));
            // getSecondValues snapped second to a multiple of secondStep, so dividing by the step
            // gives its index; with step 10, second 30 gives item 3.
            secondWheel.setCurrentItem(second / builder.secondStep);
            secondWheel.setCyclic(cyclic);
            hookWheel(secondWheel);
        } else {
            secondOption.setVisibility(View.GONE);
        }
        if (remindEnabled) {
            // The reminder wheels take their index straight from the string search over the
            // current count list and unit labels.
            int currentItem = indexOfString(remindValues, remindValue);
            remindOption.setVisibility(View.VISIBLE);
            remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindValues, true));
            remindWheel.setCurrentItem(currentItem);
            remindWheel.setCyclic(cyclic);
            hookWheel(remindWheel);
        } else {
            remindOption.setVisibility(View.GONE);
        }
        if (remindTypeEnabled) {
            int currentItem = indexOfString(remindTypeLabels, remindType);
            remindTypeOption.setVisibility(View.VISIBLE);
            remindTypeWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindTypeLabels, true));
            remindTypeWheel.setCurrentItem(currentItem);
            remindTypeWheel.setCyclic(cyclic);
            hookWheel(remindTypeWheel);
        } else {
            remindTypeOption.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the shared change and click listeners to a wheel once; later setupWheels calls leave
     * an already hooked wheel as it is.
     */
    private void hookWheel(AbstractWheel wheel) {
        if (hookedWheels.add(wheel)) {
            wheel.addChangingListener(changeListener);
            wheel.addClickingListener(clickListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view, sets the texts, fills the wheels, wires the buttons and tabs, and then
        // places the window.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_dialog);
        titleView = findViewById(R.id.title);
        remindView = findViewById(R.id.remind);
        selfDefinedView = findViewById(R.id.self_defined);
        positiveButton = findViewById(R.id.positive_btn);
        negativeButton = findViewById(R.id.negative_btn);
        clearButton = findViewById(R.id.clear_btn);
        yearOption = findViewById(R.id.year_option);
        monthOption = findViewById(R.id.month_option);
        dayOption = findViewById(R.id.day_option);
        hourOption = findViewById(R.id.hour_option);
        minuteOption = findViewById(R.id.minute_option);
        secondOption = findViewById(R.id.second_option);
        halfDayOption = findViewById(R.id.half_day_option);
        remindOption = findViewById(R.id.remind_option);
        remindTypeOption = findViewById(R.id.remind_type_option);

        yearWheel = findViewById(R.id.year_wheel);
        monthWheel = findViewById(R.id.month_wheel);
        dayWheel = findViewById(R.id.day_wheel);
        hourWheel = findViewById(R.id.hour_wheel);
        minuteWheel = findViewById(R.id.minute_wheel);
        secondWheel = findViewById(R.id.second_wheel);
        halfDayWheel = findViewById(R.id.half_day_wheel);
        remindWheel = findViewById(R.id.remind_wheel);
        remindTypeWheel = findViewById(R.id.remind_type_wheel);

        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // A title from the builder is shown as it is; otherwise the text is built from the picked
        // values.
        if (hasTitle) {
            titleView.setText(title);
        } else {
            updateTitle();
        }

        // With reminders available, updateRemindMode chooses the visible wheels from
        // remindSelected and then calls setupWheels itself.
        if (remindAvailable) {
            updateRemindMode();
        } else {
            setupWheels();
        }

        // The two tabs flip remindSelected, rebuild the wheels for the new mode, and swap which
        // tab is drawn in the theme color.
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                remindSelected = true;
                updateRemindMode();
                remindView.setTextColor(context.getResources().getColor(R.color.time_picker_dialog_theme_color));
                selfDefinedView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
        });
        selfDefinedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                remindSelected = false;
                updateRemindMode();
                selfDefinedView.setTextColor(context.getResources().getColor(R.color.time_picker_dialog_theme_color));
                remindView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
        });
        // Only one of the two callbacks runs, chosen by the active mode. The positive callback
        // gets the current picked values.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindSelected && remindClickCallback != null) {
                    remindClickCallback.onRemindSelected(remindValue, remindType);
                }
                if (!remindSelected && positiveCallback != null) {
                    positiveCallback.onClick(v, year, month, day, hour, minute, second, halfDay);
                }
                if (dismissOnClick) dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative callback gets the values snapshotted in show, not the current wheel
                // values.
                if (negativeCallback != null) {
                    negativeCallback.onClick(v, shownYear, shownMonth, shownDay, shownHour, shownMinute, shownSecond, shownHalfDay);
                }
                if (dismissOnClick) dismiss();
            }
        });
        // The clear button is shown only when a clear callback was given, and its taps go through
        // OnSingleClickListener.
        if (clearCallback == null) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (clearCallback != null) {
                        clearCallback.clear();
                    }
                    if (dismissOnClick) dismiss();
                }
            });

        }
        // Cancelling the dialog also reports the snapshot taken in show.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel(dialog, shownYear, shownMonth, shownDay, shownHour, shownMinute, shownSecond, shownHalfDay);
                }

            }
        });

        // The window spans the full width, sits at the bottom of the screen and uses the theme
        // animation.
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);


    }

    /**
     * Day numbers from 1 up to the count that TimePickerDialogUtil gives for this year and
     * one-based month.
     */
    protected int[/* dayValues */] getDayValues(int year, int month) {
        int max = TimePickerDialogUtil.getDaysInMonth(year, month);
        int[] result = new int[max - 1 + 1];
        for (int i = 1; i <= max; i++) result[i - 1] = i;
        return result;
    }

    /**
     * The first label maps to halfDay 0 and the second to 1. The half-day handler in
     * MyWheelChangeListener compares against the first label, so both places must change together.
     */
    protected String[/* halfDayLabels */] getHalfDayLabels() {
        return new String[]{"上午", "下午"};
    }

    /**
     * Lists all 24 hours, so an item index equals its hour, which the half-day handling relies on
     * when it adds or subtracts 12.
     */
    protected int[] getHourValues() {
        int[] result = new int[24];
        for (int i = 0; i < 24; i++) result[i] = i;
        return result;
    }

    /**
     * Builds minute values from 0 upward in minuteStep increments, up to 59, then snaps the minute
     * field down to the nearest listed value. It must run after minute is copied from the builder.
     */
    protected int[] getMinuteValues(Builder builder) {
        int minuteInerval = builder.minuteStep;
        int maximumMinuteValue = 60;
        int fuzzyMaxvalue = maximumMinuteValue;
        // The count is 60 / step, plus one when the step does not divide 60. Step 5 gives 12
        // values, 0 to 55. Step 7 gives 8 + 1 = 9 values, 0 to 56. Step 59 gives 1 + 1 = 2 values,
        // 0 and 59.
        int maxMinuteStringValue = 60 / minuteInerval;
        if (fuzzyMaxvalue % minuteInerval != 0) {
            if (59 % minuteInerval == 0) {
                maxMinuteStringValue++;
            } else if (0 % minuteInerval == 0) {
                maxMinuteStringValue++;
            }
        }
        int[] minuteValues = new int[maxMinuteStringValue];
        int minuteMin = 0;
        // 0 % step is 0 for any positive step, so minuteMin is 0, and (i - 0) / step is the slot
        // of each loop value.
        if (0 % minuteInerval == 0) {
            minuteMin = 0;
        } else if (0 % minuteInerval != 0) {
            minuteMin = 0 + (minuteInerval - (0 % minuteInerval));
        }
        for (int i = minuteMin; i <= 59; i = i + minuteInerval) {
            minuteValues[(i - minuteMin) / builder.minuteStep] = i;
        }
        // Snaps downward: with step 5, minute 58 is at least 55 and becomes 55, and minute 17 lies
        // between 15 and 20 and becomes 15.
        if (minute >= minuteValues[minuteValues.length - 1]) {
            minute = minuteValues[minuteValues.length - 1];
        } else {
            for (int i = 0; i < minuteValues.length - 1; i++) {
                if (minute >= minuteValues[i] && minute < minuteValues[i + 1]) {
                    minute = minuteValues[i];
                    break;
                }
            }
        }
        return minuteValues;
    }

    @Override
    public void show() {
        // The snapshot is taken on every show, so showing the dialog again reports the values
        // picked before that show.
        shownYear = year;
        shownMonth = month;
        shownDay = day;
        shownHour = hour;
        shownMinute = minute;
        shownSecond = second;
        shownHalfDay = halfDay;
        super.show();
    }

    /**
     * Months 1 to 12; item index plus one is the month.
     */
    protected int[] getMonthValues() {
        int[] result = new int[12];
        for (int i = 0; i < 12; i++) result[i] = i + 1;
        return result;
    }

    /**
     * Builds second values 0, step, 2 × step and so on below 60, then snaps second down to a
     * listed value. Step 10 gives 6 values, 0 to 50. Step 7 gives 8 + 1 = 9 values, 0 to 56.
     */
    protected int[] getSecondValues(Builder builder) {
        int remain = 60 % builder.secondStep;
        int maxCount = 60 / builder.secondStep;
        if (remain != 0) maxCount++;
        int[] secondValues = new int[maxCount];
        int i = 0;
        int second = 0;
        while (i < maxCount) {
            secondValues[i] = second;
            second += builder.secondStep;
            i++;
        }
        // Snaps downward like the minute: with step 10, second 59 becomes 50 and second 35 becomes
        // 30.
        if (this.second >= secondValues[secondValues.length - 1]) {
            this.second = secondValues[secondValues.length - 1];
        } else {
            for (i = 0; i < secondValues.length - 1; i++) {
                if (this.second >= secondValues[i] && this.second < secondValues[i + 1]) {
                    this.second = secondValues[i];
                    break;
                }
            }
        }
        return secondValues;
    }

    /**
     * Years from year - yearsBefore to year + yearsAfter, inclusive. yearsBefore is first capped
     * at year - 1, and the cap is written back into the builder, so the list never starts below 1.
     * For example, year 10 with 100 before and 100 after becomes 1 to 110, which is 110 entries.
     */
    protected int[] getYearValues(Builder builder) {
        if (builder.yearsBefore >= builder.year) {
            builder.yearsBefore = builder.year - 1;
        }
        int start = builder.year - builder.yearsBefore;
        int end = builder.year + builder.yearsAfter;
        int[] result = new int[end - start + 1];
        for (int i = start; i <= end; i++) {
            result[i - start] = i;
        }
        return result;
    }

    /**
     * Labels for hour values. Format 0 gives two-digit labels, 00 to 23. Any other format gives
     * twelve-hour labels: 0 shows as 12, 1 to 9 as 01 to 09, 10 to 12 as they are, 13 to 21 as 01
     * to 09, and 22 and 23 as 10 and 11.
     */
    protected String[] getHourLabels(int[] hourValues, int hourFormat) {
        String[] result = new String[hourValues.length];
        if (hourFormat == 0) {
            for (int i = 0; i < hourValues.length; i++) {
                int v = hourValues[i];
                if (v < 10) {
                    result[i] = "0" + v;
                } else result[i] = "" + v;
            }
        } else {
            for (int i = 0; i < hourValues.length; i++) {
                int v = hourValues[i];
                if (v == 0) {
                    result[i] = "12";
                } else if (v < 10) {
                    result[i] = "0" + v;
                } else if (10 <= v && v <= 12) {
                    result[i] = "" + v;
                } else if (13 <= v && v <= 21) {
                    result[i] = "0" + (v - 12);
                } else {
                    result[i] = "" + (v - 12);
                }
            }

        }
        return result;
    }

    /**
     * Called after each accepted wheel change, including moves of the reminder wheels, but not
     * after a change that was clamped to a bound.
     */
    public interface DateChangedCallback {
        /**
         * @param year      : 1990
         * @param month     : 1~12
         * @param day       : 1~31
         * @param hour      : 0~23
         * @param minute    : 0~59
         * @param second    : 0~59
         * @param halfIndex : 0/1
         */
        void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfIndex);
    }

    /**
     * Runs when the clear button is tapped; giving one is what makes that button visible.
     */
    public interface ClearCallback {
        void clear();
    }

    /**
     * Used for both the positive button, with the current pick, and the negative button, with the
     * show-time snapshot.
     */
    public interface SingleButtonClickedCallback {
        /**
         * @param year      : 1990
         * @param month     : 1~12
         * @param day       : 1~31
         * @param hour      : 0~23
         * @param minute    : 0~59
         * @param second    : 0~59
         * @param halfIndex : 0/1
         */
        void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfIndex);
    }

    public interface CancelCallback {
        /**
         * @param dialog    : Dialog instance
         * @param year      : 1990
         * @param month     : 1~12
         * @param day       : 1~31
         * @param hour      : 0~23
         * @param minute    : 0~59
         * @param second    : 0~59
         * @param halfIndex : 0/1
         */
        void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfIndex);
    }

    /**
     * Receives the reminder count and unit label when the positive button is tapped in reminder
     * mode.
     */
    public interface OnReMindClickCallback {
        void onRemindSelected(String remindValue, String remindType);
    }

    /**
     * Wheel adapter using the dialog's item layout and a sans-serif typeface. The four-argument
     * form also sets the adapter's current index, which onChanged passes on every change.
     */
    private class MyDataPickerWheelAdapter extends ArrayWheelAdapter<String> {
        public MyDataPickerWheelAdapter(Context context, String[] items, int defaultItem, boolean cyclic) {
            super(context, items, cyclic);
            setItemResource(R.layout.time_picker_item);
            setItemTextResource(R.id.time_picker_item_text);
            setCurrentIndex(defaultItem);
        }

        public MyDataPickerWheelAdapter(Context context, String[] items, boolean cyclic) {
            super(context, items, cyclic);
            setItemResource(R.layout.time_picker_item);
            setItemTextResource(R.id.time_picker_item_text);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /// Wheel listeners

    private class MyWheelClickListener implements OnWheelClickedListener {
        /**
         * A tap on an item scrolls its wheel to that item. The two reminder wheels are not handled
         * here.
         */
        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            if (wheel == yearWheel) yearWheel.setCurrentItem(itemIndex);
            if (wheel == monthWheel) monthWheel.setCurrentItem(itemIndex);
            if (wheel == dayWheel) dayWheel.setCurrentItem(itemIndex);
            if (wheel == hourWheel) hourWheel.setCurrentItem(itemIndex);
            if (wheel == minuteWheel) minuteWheel.setCurrentItem(itemIndex);
            if (wheel == secondWheel) secondWheel.setCurrentItem(itemIndex);
            if (wheel == halfDayWheel) halfDayWheel.setCurrentItem(itemIndex);
        }
    }

    /**
     * One listener shared by every wheel. It finds the source wheel by identity, updates the
     * matching field, checks the bounds, and rebuilds that wheel's adapter on the final index.
     */
    private class MyWheelChangeListener implements OnWheelChangedListener {
        /**
         * currentCalendar is rewritten by each validateDate call; the two bound calendars are
         * fixed when the listener is created.
         */
        GregorianCalendar currentCalendar = new GregorianCalendar(Locale.getDefault());
        GregorianCalendar maxCalendar = new GregorianCalendar(Locale.getDefault());
        GregorianCalendar minCalendar = new GregorianCalendar(Locale.getDefault());

        /**
         * Set while clampToRange moves the wheels, so the changes it causes return at once from
         * onChanged instead of being validated again.
         */
        boolean updating = false;

        /**
         * The bounds are read from the builder when setupWheels first creates this listener;
         * bounds set on the builder after that are not read again.
         */
        public MyWheelChangeListener() {
            maxCalendar.setTimeInMillis(builder.maxTime);
            maxCalendar.set(Calendar.MILLISECOND, 0); // remove millisecond value
            minCalendar.setTimeInMillis(builder.minTime);
            minCalendar.set(Calendar.MILLISECOND, 0);// remove millisecond value
        }

        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (updating) return;
            Log.e("AAA", oldValue + " " + newValue + " " + wheel.toString());
            // 0 means accepted. It stays 0 for the half-day and reminder wheels, so those changes
            // always refresh the title and fire the date callback.
            int dateCorrectType = 0;
            if (wheel == yearWheel) {
                year = yearValues[newValue];
                // A year or month in range rebuilds the day list for the new month. One out of
                // range moves every wheel to the bound instead.
                dateCorrectType = validateDate();
                if (dateCorrectType == 0) {
                    updateDay();
                } else {
                    clampToRange(dateCorrectType);
                    // After the clamp the wheel shows the bound's value, so newValue takes that
                    // index before the adapter is rebuilt.
                    newValue = yearWheel.getCurrentItem();
                }
                yearWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(yearValues, true), newValue, true));
            }
            if (wheel == monthWheel) {
                month = monthValues[newValue];
                dateCorrectType = validateDate();
                if (dateCorrectType == 0) {
                    updateDay();
                } else {
                    clampToRange(dateCorrectType);
                    newValue = monthWheel.getCurrentItem();
                }
                monthWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(monthValues, false), newValue, true));
            }
            if (wheel == dayWheel) {
                day = dayValues[newValue];
                dateCorrectType = validateDate();
                if (dateCorrectType != 0) {
                    clampToRange(dateCorrectType);
                    newValue = dayWheel.getCurrentItem();
                }
                dayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(dayValues, false), newValue, true));
            }
            if (wheel == hourWheel) {
                hour = hourValues[newValue];
                dateCorrectType = validateDate();
                if (dateCorrectType != 0) {
                    clampToRange(dateCorrectType);
                    newValue = hourWheel.getCurrentItem();
                }
                // Crossing index 12 on the hour wheel moves the half-day wheel; for example,
                // scrolling from item 11 to item 12 selects the second half-day item, and going
                // back selects the first.
                if (halfDayEnabled) {
                    if (oldValue < 12 && newValue >= 12) {
                        halfDayWheel.setCurrentItem(1);
                    } else if (oldValue >= 12 && newValue < 12) {
                        halfDayWheel.setCurrentItem(0);
                    }
                }
                hourWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, getHourLabels(hourValues, builder.hourFormat), newValue, true));
            }
            if (wheel == minuteWheel) {
                minute = minuteValues[newValue];
                dateCorrectType = validateDate();
                if (dateCorrectType != 0) {
                    clampToRange(dateCorrectType);
                    newValue = minuteWheel.getCurrentItem();
                }
                minuteWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(minuteValues, false), newValue, true));
            }
            if (wheel == secondWheel) {
                second = secondValues[newValue];
                dateCorrectType = validateDate();
                if (dateCorrectType != 0) {
                    clampToRange(dateCorrectType);
                    newValue = secondWheel.getCurrentItem();
                }
                secondWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, formatValues(secondValues, false), newValue, true));

            }
            if (wheel == halfDayWheel) {
                // The first label from getHalfDayLabels marks the morning half, halfDay 0.
                if ("上午".equals(halfDayLabels[newValue])) {
                    halfDay = 0;
                    if (hourEnabled) {
                        // Moving to morning looks for the same clock hour 12 earlier; if the hour
                        // is already in the morning it is not found and the hour wheel stays on
                        // that hour.
                        int index = indexOfInt(hourValues, hour - 12);
                        if (index != -1) {
                            hourWheel.setCurrentItem(index);
                        } else {
                            hourWheel.setCurrentItem(indexOfInt(hourValues, hour));
                        }
                    } else {
                        // Without an hour wheel, the half day alone sets hour to 0 or 12.
                        hour = 0;
                    }
                } else {
                    halfDay = 1;
                    // Moving to the afternoon adds 12 only when the hour wheel shows a morning
                    // item; for example, hour 9 moves to item 21. When hour + 12 is not listed,
                    // the wheel goes to the last item.
                    if (hourEnabled && hourWheel.getCurrentItem() < 12) {
                        int index = indexOfInt(hourValues, hour + 12);
                        if (index != -1) {
                            hourWheel.setCurrentItem(index);
                        } else hourWheel.setCurrentItem(hourValues.length - 1);
                    } else if (!hourEnabled) hour = 12;
                }
                halfDayWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, halfDayLabels, newValue, true));
            }
            if (wheel == remindWheel) {
                remindValue = remindValues[newValue];
                remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindValues, newValue, true));
            }
            if (wheel == remindTypeWheel) {
                remindType = remindTypeLabels[newValue];
                // Changing the unit swaps in its count list and resets the count to the first
                // entry of the new list.
                remindValues = getValuesForUnit(remindType);
                // reset
                remindWheel.setCurrentItem(0);
                remindValue = remindValues[0];

                remindWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindValues, 0, true));
                remindTypeWheel.setViewAdapter(new MyDataPickerWheelAdapter(context, remindTypeLabels, newValue, true));
            }
            // The title and callback follow only accepted changes; a clamped change already
            // refreshed the title inside clampToRange.
            if (dateCorrectType == 0) {
                updateTitle();
                if (dateChangedCallback != null) {
                    dateChangedCallback.onDateSet(year, month, day, hour, minute, second, halfDay);
                }
            }
        }

        /**
         * Returns -1 below the minimum, 1 above the maximum and 0 inside, compared at whole
         * seconds because milliseconds are cleared on all three calendars.
         */
        protected int validateDate() {
            currentCalendar.set(year, month - 1, day, hour, minute, second);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            if (currentCalendar.getTimeInMillis() < minCalendar.getTimeInMillis()) return -1;
            if (currentCalendar.getTimeInMillis() > maxCalendar.getTimeInMillis()) return 1;
            return 0;
        }

        /**
         * Copies every field from the bound that was crossed, then moves each enabled wheel to it.
         * If a bound's value is not on a wheel, such as a year outside yearValues, that wheel goes
         * to the show-time value instead. halfDay is not changed here.
         */
        protected void clampToRange(int dateCorrectType) {
            if (dateCorrectType == 0) return;
            updating = true;
            GregorianCalendar calendar = dateCorrectType > 0 ? maxCalendar : minCalendar;
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            if (yearEnabled) {
                int index = indexOfInt(yearValues, year);
                if (index == -1) index = indexOfInt(yearValues, shownYear);
                yearWheel.setCurrentItem(index);
            }
            if (monthEnabled) {
                int index = indexOfInt(monthValues, month);
                if (index == -1) index = indexOfInt(monthValues, shownMonth);
                monthWheel.setCurrentItem(index);
            }
            if (dayEnabled) {
                int index = indexOfInt(dayValues, day);
                if (index == -1) index = indexOfInt(dayValues, shownDay);
                dayWheel.setCurrentItem(index);
            }
            if (hourEnabled) {
                int index = indexOfInt(hourValues, hour);
                if (index == -1) index = indexOfInt(hourValues, shownHour);
                hourWheel.setCurrentItem(index);
            }
            if (minuteEnabled) {
                int index = indexOfInt(minuteValues, minute);
                if (index == -1) index = indexOfInt(minuteValues, shownMinute);
                minuteWheel.setCurrentItem(index);
            }
            if (secondEnabled) {
                int index = indexOfInt(secondValues, second);
                if (index == -1) index = indexOfInt(secondValues, shownSecond);
                secondWheel.setCurrentItem(index);
            }
            updateTitle();
            updating = false;
        }

    }

    /**
     * Starts from the current moment through setTime, with one hundred years on either side,
     * minute step 5, second step 10, and bounds from year 1 to Long.MAX_VALUE.
     */
    public static class Builder {

        /**
         * Combination of the bit values listed in init; addFlags only ever adds bits.
         */
        public int flags;
        protected Context context;
        protected CharSequence title;
        protected CharSequence positiveText = "确定";
        protected CharSequence negativeText = "取消";
        /**
         * Theme passed to the Dialog constructor.
         */
        protected int theme = R.style.Theme_at_her;
        protected DateChangedCallback dateChangedCallback;
        protected SingleButtonClickedCallback positiveCallback;
        protected SingleButtonClickedCallback negativeCallback;
        protected ClearCallback clearCallback;
        protected CancelCallback cancelCallback;
        protected OnReMindClickCallback remindClickCallback;
        protected boolean cyclic;
        protected int yearsBefore = 100;
        protected int yearsAfter = 100;

        protected int year;
        protected int month;
        protected int day;
        protected int hour;
        protected int minute;
        protected int second;
        protected int halfDay;
        protected int hourFormat = 0;
        protected int minuteStep = 5;
        protected int secondStep = 10;
        protected long minTime = 0;
        protected long maxTime = Long.MAX_VALUE;
        protected boolean dismissOnClick = true;
        protected String remindType;
        protected String remindValue;
        protected boolean remindEnabled = false;
        protected boolean remindSelected;

        public Builder(Context context) {
            this.context = context;
            initDefaults();
        }

        private void initDefaults() {
            long now = System.currentTimeMillis();
            setTime(now);
        }

        /**
         * Sets the year without a range check, resets minTime to the current moment moved to year
         * 1, and checks the day again against the new year. setMinTime must therefore be called
         * after setYear, setYearRange, setYearWithRange and setTime, or its value is overwritten.
         */
        public Builder setYear(int year) {
            this.year = year;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1);
            setMinTime(calendar.getTimeInMillis());
            setDay(day);
            return this;
        }

        /**
         * @param yearsBefore : 至少 0
         * @param yearsAfter  : 至少 0
         */
        public Builder setYearRange(int yearsBefore, int yearsAfter) {
            // Negative counts are ignored and the previous value is kept. Like setYear, this also
            // resets minTime.
            if (yearsBefore >= 0) this.yearsBefore = yearsBefore;
            if (yearsAfter >= 0) this.yearsAfter = yearsAfter;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1);
            setMinTime(calendar.getTimeInMillis());
            return this;
        }

        /**
         * @param centralYear
         * @param yearsBefore : 至少 0
         * @param yearsAfter  ： 至少 0
         */
        public Builder setYearWithRange(int centralYear, int yearsBefore, int yearsAfter) {
            // The range is set before the year, and both calls reset minTime.
            setYearRange(yearsBefore, yearsAfter);
            setYear(centralYear);
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current state. getYearValues may lower
         * yearsBefore in this builder during that call.
         */
        public TimePickerDialog create() {
            return new TimePickerDialog(this);
        }

        public Builder setHalfDay(int halfDay) {
            // Values other than 0 and 1 are ignored.
            if (halfDay == 0 || halfDay == 1) this.halfDay = halfDay;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        /**
         * An out-of-range day falls back to 1 instead of keeping the old day. The limit comes from
         * the builder's current year and month, so those should be set first.
         */
        public Builder setDay(int day) {
            final int maxDay = TimePickerDialogUtil.getDaysInMonth(year, month);
            if (day > 0 && day <= maxDay) this.day = day;
            else this.day = 1;
            return this;
        }

        /**
         * Also sets the half day: hours 0 to 11 give 0 and 12 to 23 give 1. Any other hour is
         * ignored entirely.
         */
        public Builder setHour(int hour) {
            if (hour >= 0 && hour < 12) {
                this.hour = hour;
                setHalfDay(0);
            } else if (hour >= 12 && hour <= 23) {
                this.hour = hour;
                setHalfDay(1);
            }
            return this;
        }

        /**
         * Upper bound checked by the wheel listener; a pick equal to it is accepted.
         */
        public Builder setMaxTime(long maxTime) {
            this.maxTime = maxTime;
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(maxTime);
            Log.e("xxx", "maxTime " + calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.MONTH) + 1)  + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + " " +calendar.get(Calendar.MINUTE) + " " + calendar.get(Calendar.SECOND));
            return this;
        }

        /**
         * Lower bound checked by the wheel listener; a pick equal to it is accepted.
         */
        public Builder setMinTime(long minTime) {
            this.minTime = minTime;
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(minTime);
            Log.e("xxx", "minTme " + calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.MONTH) + 1)  + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + " " +calendar.get(Calendar.MINUTE) + " " + calendar.get(Calendar.SECOND));
            return this;
        }

        public Builder setMinute(int minute) {
            // Minutes outside 0 to 59 are ignored; init later snaps a valid minute to minuteStep.
            if (minute >= 0 && minute < 60) this.minute = minute;
            return this;
        }

        public Builder setMinuteStep(int step) {
            // Steps outside 1 to 59 are ignored; the step sets both the minute list and the
            // fallback index in setupWheels.
            if (step > 0 && step < 60) this.minuteStep = step;
            return this;
        }

        public Builder setRemindSelected(boolean remindSelected) {
            this.remindSelected = remindSelected;
            return this;
        }

        public Builder setMonth(int month) {
            // An invalid month is ignored, but the day is checked again either way.
            if (month > 0 && month <= 12) this.month = month;
            setDay(day);
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelCallback(@Nullable CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder setClearCallback(@Nullable ClearCallback clearCallback) {
            this.clearCallback = clearCallback;
            return this;
        }

        public Builder setDateChangedCallback(@NonNull DateChangedCallback dateChangedCallback) {
            this.dateChangedCallback = dateChangedCallback;
            return this;
        }

        public Builder setNegativeCallback(@NonNull SingleButtonClickedCallback negativeCallback) {
            this.negativeCallback = negativeCallback;
            return this;
        }

        public Builder setPositiveCallback(@NonNull SingleButtonClickedCallback positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        public Builder setRemindClickCallback(@Nullable OnReMindClickCallback remindClickCallback) {
            this.remindClickCallback = remindClickCallback;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setRemindType(String remindType) {
            // init looks up the count list by this label, and only the three labels of
            // getRemindUnits give a list.
            this.remindType = remindType;
            return this;
        }

        public Builder setRemindValue(String remindValue) {
            this.remindValue = remindValue;
            return this;
        }

        public Builder setSecond(int second) {
            if (second >= 0 && second < 60) this.second = second;
            return this;
        }

        public Builder setRemindEnabled(boolean remindEnable) {
            // init sets up reminder state and calls updateRemindMode only when this is true.
            this.remindEnabled = remindEnable;
            return this;
        }

        public Builder addFlags(int flags) {
            // Bits are ORed into flags, so earlier bits stay set.
            this.flags = flags | this.flags;
            return this;
        }

        public Builder setTime(long time) {
            // Splits a time into fields in the default time zone. The year is set first and the
            // month next, so setDay checks against the right month. Because this calls setYear,
            // minTime is also reset.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            setYear(calendar.get(Calendar.YEAR));

            setMonth(calendar.get(Calendar.MONTH) + 1);


            setDay(calendar.get(Calendar.DAY_OF_MONTH));

            setHour(calendar.get(Calendar.HOUR_OF_DAY));
            setMinute(calendar.get(Calendar.MINUTE));
            setSecond(calendar.get(Calendar.SECOND));

            // Sets the half day again after setHour: hours 0 through 11 give 0 here, so noon is
            // stored as 1, as setHour gave it.
            if (hour >= 0 && hour < 12) setHalfDay(0);
            else setHalfDay(1);

            return this;
        }
    }

}
