package com.pelvara.uicomp.widget.calendar;

/**
 * Which time a date-time picker sets: BS the begin (start), BE the end.
 */
public enum PickerType {
    BS,
    BE
}
