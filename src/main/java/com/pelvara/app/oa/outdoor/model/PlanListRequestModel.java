/*
 * Serializable paging request with a time window, creator ids, a type and a list of status codes.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外勤计划列表的请求
 */
public class PlanListRequestModel implements Serializable {
    public long startTime;
    public long endTime;
    public List<Long> createdByIds;
    public int offset;
    public int limit;
    public int type;
    public List<Integer> status;
}
