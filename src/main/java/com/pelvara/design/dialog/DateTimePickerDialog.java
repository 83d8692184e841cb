package com.pelvara.design.dialog;

import android.content.Context;

/**
 * The date and time picker under the builder names of the leave forms; it is a TimePickerDialog.
 */
public class DateTimePickerDialog extends TimePickerDialog {

    /**
     * Told the picked date and time when the positive button is pressed (month 1 to 12).
     */
    public interface OnDateTimeSetListener extends SingleButtonClickedCallback {
    }

    protected DateTimePickerDialog(TimePickerDialog.Builder builder) {
        super(builder);
    }

    public static class Builder {

        private final TimePickerDialog.Builder builder;

        public Builder(Context context) {
            builder = new TimePickerDialog.Builder(context);
        }

        /**
         * Which wheels are shown, as the bit flags of TimePickerDialog.Builder.addFlags.
         */
        public Builder setMode(int flags) {
            builder.addFlags(flags);
            return this;
        }

        public Builder setYear(int year) {
            builder.setYear(year);
            return this;
        }

        public Builder setMonth(int month) {
            builder.setMonth(month);
            return this;
        }

        public Builder setDay(int day) {
            builder.setDay(day);
            return this;
        }

        public Builder setHour(int hour) {
            builder.setHour(hour);
            return this;
        }

        public Builder setMinute(int minute) {
            builder.setMinute(minute);
            return this;
        }

        public Builder setSecond(int second) {
            builder.setSecond(second);
            return this;
        }

        public Builder setMinuteInterval(int minuteInterval) {
            builder.setMinuteStep(minuteInterval);
            return this;
        }

        public Builder setOnDateTimeSetListener(OnDateTimeSetListener listener) {
            builder.setPositiveCallback(listener);
            return this;
        }

        public DateTimePickerDialog build() {
            return new DateTimePickerDialog(builder);
        }
    }
}
