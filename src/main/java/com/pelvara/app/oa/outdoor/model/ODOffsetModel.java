/*
 * Serializable wrapper around a list of shift entries, which is null until set.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外勤时间段内可补卡的班次
 */
public class ODOffsetModel implements Serializable {
    public List<ODOffsetChildModel> intervals;
}
