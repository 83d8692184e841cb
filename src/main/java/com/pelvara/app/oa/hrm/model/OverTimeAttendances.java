/*
 * Wrapper for a list of overtime spans, each with a start and an end given as text.
 */
package com.pelvara.app.oa.hrm.model;

import java.util.List;

public class OverTimeAttendances {
    public List<OverTimeItem> items;
}
