package com.pelvara.oa.views;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;

/**
 * While the hour or minute wheel scrolls, changes wait; when it stops, the moment is published.
 */
public class HourMinuteScrollingListener implements OnWheelScrollListener {

    private final MyDateAndTimePicker picker;

    public HourMinuteScrollingListener(MyDateAndTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        picker.timeScrolled = true;
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        picker.timeScrolled = false;
        picker.timeChanged = true;
        picker.updateDays(picker.year, picker.month, picker.day, picker.hours, picker.mins);
        picker.timeChanged = false;
    }
}
