/*
 * Lays out a row of NumberPickers for year, month, day, hour and minute, each followed by a unit
 * label. Unwanted wheels are hidden, not left out, so every getter still works. setValues fills
 * the wheels, clamping each value into range and falling back to today when no year is given.
 * Changing the year or month wheel recomputes how many days the day wheel offers. The month wheel
 * holds 1 to 12, but month is taken and returned zero-based; seconds have no wheel and are kept in
 * a plain field.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Wheels for year, month, day, hour and minute, each shown or hidden, used by the date dialogs.
 * month is zero-based.
 */
final class DateWheelPanel extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    /**
     * Handed back unchanged by getSecond, since no wheel edits it.
     */
    private int second;

    DateWheelPanel(Context context, boolean showDate, boolean showDay, boolean showTime) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(1900, 2100, showDate, "年");
        monthPicker = addPicker(1, 12, showDate, "月");
        // The day wheel can be hidden while year and month still show, as for a month-only choice.
        dayPicker = addPicker(1, 31, showDate && showDay, "日");
        hourPicker = addPicker(0, 23, showTime, "时");
        minutePicker = addPicker(0, 59, showTime, "分");
        // The 1900 to 2100 range does not wrap from one end to the other.
        yearPicker.setWrapSelectorWheel(false);
        // Only year and month changes alter the number of days, so the other wheels need no
        // listener.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    private NumberPicker addPicker(int min, int max, boolean visible, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps the picker's text field from taking focus, so the wheels are scrolled, not typed
        // into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView unitView = new TextView(getContext());
        unitView.setText(unit);
        unitView.setTextColor(0xFF666666);
        if (!visible) {
            picker.setVisibility(GONE);
            unitView.setVisibility(GONE);
        }
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(unitView, params);
        return picker;
    }

    void setValues(int year, int month, int day, int hour, int minute, int second) {
        Calendar now = Calendar.getInstance();
        // A year of 0 or less also discards the given month and day and uses today's date.
        if (year <= 0) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        yearPicker.setValue(Math.max(1900, Math.min(2100, year)));
        // For example, month 11 (December) sets the wheel to 12; out-of-range input is clamped, so
        // 14 also gives 12.
        monthPicker.setValue(Math.max(0, Math.min(11, month)) + 1);
        // Must run after year and month are set and before the day, so the day is clamped to the
        // real month length; for example, day 31 in February 2023 becomes 28.
        updateDayMax();
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), day)));
        hourPicker.setValue(Math.max(0, Math.min(23, hour)));
        minutePicker.setValue(Math.max(0, Math.min(59, minute)));
        this.second = second;
    }

    private void updateDayMax() {
        Calendar calendar = Calendar.getInstance();
        // Clearing resets the time fields, so only the year, the month and day 1 decide the month
        // length.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDayMax();
    }

    int getYear() {
        return yearPicker.getValue();
    }

    int getMonth() {
        return monthPicker.getValue() - 1;
    }

    int getDay() {
        return dayPicker.getValue();
    }

    int getHour() {
        return hourPicker.getValue();
    }

    int getMinute() {
        return minutePicker.getValue();
    }

    int getSecond() {
        return second;
    }
}
