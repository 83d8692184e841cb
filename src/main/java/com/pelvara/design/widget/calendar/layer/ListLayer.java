package com.pelvara.design.widget.calendar.layer;

// SHELL
public class ListLayer implements CalendarLayer {
    public interface OnItemClickListener {}
    public interface OnPullUpRefreshListener {}
}
