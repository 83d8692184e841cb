package com.pelvara.oa;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;

/**
 * Remembers which category the wheel of GeneralCreateAddOneActivity now points at; the form is
 * rebuilt once the wheel stops (CategoryWheelScrollListener).
 */
class CategoryWheelChangingListener implements OnWheelChangedListener {
    private final GeneralCreateAddOneActivity activity;

    CategoryWheelChangingListener(GeneralCreateAddOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        activity.selectedIndex = newValue;
    }
}
