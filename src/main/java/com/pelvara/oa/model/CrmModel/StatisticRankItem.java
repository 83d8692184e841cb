/*
 * Holds one principal's rating, a count, and separate normal, outdoor, task and report counts, all
 * as public ints.
 */
package com.pelvara.oa.model.CrmModel;

import java.io.Serializable;

public class StatisticRankItem implements Serializable {
    public int principalId;
    public int rating;
    public int count;
    public int normalCount;//一般
    public int outdoorCount;//外勤数量
    public int taskCount;//任务
    public int reportCount;//报告
}
