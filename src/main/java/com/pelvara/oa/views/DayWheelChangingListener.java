/*
 * Wheel listener for the day wheel that hands the picker's current year, month, day, hours and
 * minutes back to updateDays.
 */
package com.pelvara.oa.views;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;

/**
 * A new day publishes the moment the picker shows.
 */
public class DayWheelChangingListener implements OnWheelChangedListener {

    private final MyDateAndTimePicker picker;

    public DayWheelChangingListener(MyDateAndTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // oldValue and newValue go unused; the call passes the picker's own fields instead.
        picker.updateDays(picker.year, picker.month, picker.day, picker.hours, picker.mins);
    }
}
