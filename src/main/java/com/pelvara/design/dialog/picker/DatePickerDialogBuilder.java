/*
 * Forwards each setter to a wrapped TimePickerDialog.Builder and returns this for chaining. It
 * turns the picker's callbacks into this package's OnDateSetListener and OnDateClickListener, and
 * create() hands back the wrapped builder's dialog.
 */
package com.pelvara.design.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvara.design.dialog.TimePickerDialog;

/**
 * Builds a date picker (a TimePickerDialog) for one date.
 */
public class DatePickerDialogBuilder {

    private final TimePickerDialog.Builder builder;

    public DatePickerDialogBuilder(Context context) {
        builder = new TimePickerDialog.Builder(context);
    }

    /**
     * Which wheels are shown, as the bit flags of TimePickerDialog.Builder.addFlags.
     */
    public DatePickerDialogBuilder setType(int flags) {
        builder.addFlags(flags);
        return this;
    }

    /**
     * The selected year and how many years the wheel offers before and after it.
     */
    public DatePickerDialogBuilder setYears(int year, int yearsBefore, int yearsAfter) {
        builder.setYearWithRange(year, yearsBefore, yearsAfter);
        return this;
    }

    public DatePickerDialogBuilder setMonth(int month) {
        builder.setMonth(month);
        return this;
    }

    public DatePickerDialogBuilder setDay(int day) {
        builder.setDay(day);
        return this;
    }

    /**
     * Each wheel change is passed straight through, with the picker's halfIndex delivered as
     * yDayType.
     */
    public DatePickerDialogBuilder setOnDateSetListener(final OnDateSetListener listener) {
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfIndex) {
                listener.onDateSet(year, month, day, hour, minute, second, halfIndex);
            }
        });
        return this;
    }

    /**
     * Reports a single date as a range: the picked year, month and day go out as both start and
     * end, halfIndex becomes startYDayType, and hour, minute and second are dropped.
     */
    public DatePickerDialogBuilder setOnConfirmListener(final OnDateClickListener listener) {
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfIndex) {
                listener.onClick(v, year, month, day, halfIndex, year, month, day);
            }
        });
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
