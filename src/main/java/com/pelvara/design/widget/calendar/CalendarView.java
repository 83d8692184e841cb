package com.pelvara.design.widget.calendar;

// SHELL
public class CalendarView extends android.view.View {
    public CalendarView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
