package com.pelvara.design.widget.calendar.layer;

// SHELL
public class TaskItemLayer implements CalendarLayer {
}
