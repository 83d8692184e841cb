package com.pelvara.design.widget.calendar.lunar;

// SHELL
public class LunarInfo {
}
