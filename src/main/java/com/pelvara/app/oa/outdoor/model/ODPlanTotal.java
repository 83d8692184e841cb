/*
 * Serializable totals kept as strings, so callers must parse them before doing arithmetic.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 今日外勤计划统计: 总数, 完成数, 完成率
 */
public class ODPlanTotal implements Serializable {
    public String total;
    public String finished;
    public String percent;
}
