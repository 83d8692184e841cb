package com.pelvara.oa.dialog;

/**
 * The moment picked in a {@link DateWheelDialog} or {@link DateSelectDialog}; month is zero-based
 * (as in Calendar). Fields the dialog does not show keep the values it was opened with.
 */
public interface DateSetListener {
    void onDateSet(int year, int month, int day, int hour, int minute, int second);
}
