package com.pelvara.design.dialog.utils;

// SHELL
public class TimePickerDialogUtil {
}
