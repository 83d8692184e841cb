package com.pelvara.oa.views;

/**
 * Told the moment a MyDateAndTimePicker now shows, as epoch milliseconds in a string.
 */
public interface DateTimeChangeListener {

    void onDateTimeChanged(String millis);
}
