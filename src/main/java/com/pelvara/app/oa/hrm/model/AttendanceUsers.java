/*
 * Wrapper for the members listed under one attendance kind.
 */
package com.pelvara.app.oa.hrm.model;

import java.util.List;

public class AttendanceUsers {
    public List<AttendanceUserItem> items;
}
