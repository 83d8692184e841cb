package com.pelvara.app.oa.report.model;

/**
 * 删除了一条动态(报告, 外勤, 项目动态等); type 为动态的类型码, 如报告为 "101"
 */
public class DeleteEvent {
    public String id;
    public String type;

    public DeleteEvent(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
