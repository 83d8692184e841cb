package com.pelvara.app.oa.report.data;

/**
 * 报告统计需要刷新; type 111 为需提交报告的人员变了
 */
public class RefreshEvent {
    public int type;
}
