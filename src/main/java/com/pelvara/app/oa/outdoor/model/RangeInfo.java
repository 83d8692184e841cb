package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可查看外勤计划的下属成员和部门
 */
public class RangeInfo implements Serializable {
    public List<PlanContact> inferiorInfo;
}
