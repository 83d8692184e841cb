package com.pelvara.design.dialog.picker;

/**
 * Told the date as the picker's wheels move (month 1 to 12).
 */
public interface OnDateSetListener {

    void onDateSet(int year, int month, int day, int hour, int minute, int second, int yDayType);
}
