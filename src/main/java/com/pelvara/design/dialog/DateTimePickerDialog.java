package com.pelvara.design.dialog;

// SHELL
public class DateTimePickerDialog extends android.app.Dialog {
    public DateTimePickerDialog(android.content.Context c) { super(c); }
    public static class Builder {}
    public interface OnDateTimeSetListener {}
}
