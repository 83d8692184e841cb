/*
 * Serializable bag of filter criteria: id lists for contacts, recipients, departments, types and
 * labels, a start and end time, and a label string.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外勤记录的筛选条件
 */
public class ODSearchType implements Serializable {
    public List<Long> contactIds;
    public List<Long> toIds;
    public List<Long> toDeparts;
    public long startTime;
    public long endTime;
    public List<Long> outdoorType;
    public String mLabels;
    public List<Long> labelIds;
}
