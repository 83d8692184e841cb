package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told after a calendar layer has been created and cached, with the info it was created for.
 */
public interface OnLayerCreateListener {

    void onAfterLayerCreate(CalendarInfo info);
}
