package com.pelvara.design.widget.calendar.model;

// SHELL
public class TaskModel {
}
