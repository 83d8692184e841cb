package com.pelvara.app.oa.hrm.model;

/**
 * A member listed under one attendance kind.
 */
public class AttendanceUserItem {
    public String avatar;
    public String name;
    public String department;
}
