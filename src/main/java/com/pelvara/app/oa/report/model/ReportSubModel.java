package com.pelvara.app.oa.report.model;

import java.io.Serializable;
import java.util.List;

/**
 * 需要提交报告的下属: 人员 id 和群组 id
 */
public class ReportSubModel implements Serializable {
    public List<String> subordinates;
    public List<String> subordinateGroups;
}
