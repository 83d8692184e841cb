/*
 * Wrapper for a list of days of normal attendance, each with its punches.
 */
package com.pelvara.app.oa.hrm.model;

import java.util.List;

public class NormalAttendances {
    public List<NormalAttendanceItem> items;
}
