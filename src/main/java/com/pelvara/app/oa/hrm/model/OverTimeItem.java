package com.pelvara.app.oa.hrm.model;

/**
 * One overtime span; both ends are timestamps sent as text.
 */
public class OverTimeItem {
    public String startDate;
    public String endDate;
}
