package com.pelvara.oa.views;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;

/**
 * A new month or year changes the length of the month: the day wheel is rebuilt and the moment
 * published.
 */
public class DateWheelChangingListener implements OnWheelChangedListener {

    private final MyDateAndTimePicker picker;

    public DateWheelChangingListener(MyDateAndTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        picker.updateDays(picker.year, picker.month, picker.day, picker.hours, picker.mins);
    }
}
