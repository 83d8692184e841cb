package com.pelvara.design.dialog.picker;

import android.view.View;

/**
 * Told the picked range when the confirm button is pressed; a single date is both start and end.
 */
public interface OnDateClickListener {

    void onClick(View v, int startYear, int startMonth, int startDay, int startYDayType, int endYear, int endMonth,
                 int endDay);
}
