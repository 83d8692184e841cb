package com.pelvara.design.dialog.picker;

// SHELL
public class DatePickerDialogBuilder {
}
