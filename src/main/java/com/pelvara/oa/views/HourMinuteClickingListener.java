package com.pelvara.oa.views;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;

/**
 * A tap on an hour or minute scrolls the wheel to it.
 */
public class HourMinuteClickingListener implements OnWheelClickedListener {

    public HourMinuteClickingListener(MyDateAndTimePicker picker) {
    }

    @Override
    public void onItemClicked(AbstractWheel wheel, int itemIndex) {
        wheel.setCurrentItem(itemIndex, true);
    }
}
