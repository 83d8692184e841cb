package com.pelvara.oa.views;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;

/**
 * A new hour or minute publishes the moment, unless the wheel is still being scrolled (the end of
 * the scroll publishes it then).
 */
public class HourMinuteChangingListener implements OnWheelChangedListener {

    private final MyDateAndTimePicker picker;

    public HourMinuteChangingListener(MyDateAndTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        if (!picker.timeScrolled) {
            picker.timeChanged = true;
            picker.updateDays(picker.year, picker.month, picker.day, picker.hours, picker.mins);
            picker.timeChanged = false;
        }
    }
}
