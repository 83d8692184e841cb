package com.pelvara.app.oa.crm.model;

/** 时间区间实体类
 */
public class TimeRange {
    /** 开始时间 */
    public long timeBegin;
    /** 结束时间 */
    public long timeEnd;
}
