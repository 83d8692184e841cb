/*
 * Holds the notification module's shared constants: the page size sent as the limit parameter, the
 * integer codes for notification types, and the tab enum that maps between ints and tabs. Creating
 * a module instance only logs its creation.
 */
package com.pelvara.app.oa.notification.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.module.ModuleConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationModule {

    public static final int LIMIT = 100; //limit查询条数
    /**
     * Text form of LIMIT, "100", passed directly as a query parameter.
     */
    public static final String LIMIT_STR = String.valueOf(LIMIT); //limit查询条数

    public NotificationModule() {
        PelvaraLog.log(getClass(), ModuleConstants.MODULE_CREATED);
    }

    /**
     * 在线聊天消息类型
     * -12->ALL;-11->INTELLIGENT_REPORT;-10->MEETING;-9->PROJECT;-8->HRM;-7->CRM;-6->SCHEDULE;
     * -5->ANNOUNCEMENT;-3->APPROVAL 审批;-2->OUTDOOR;-1->REPORT;0->LIKE
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
        /**
         * Fields in an annotation type are implicitly public static final, so these are read as
         * NotificationType.NOTIFICATION_TYPE_ALL and so on; SOURCE retention keeps the annotation
         * out of class files.
         */
        int NOTIFICATION_TYPE_ALL = -12;
        int NOTIFICATION_TYPE_INTELLIGENT_REPORT = -11;//智能报表
        int NOTIFICATION_TYPE_MEETING = -10; // 会议
        int NOTIFICATION_TYPE_PROJECT = -9; // 项目
        int NOTIFICATION_TYPE_HRM = -8; // 人力
        int NOTIFICATION_TYPE_CRM = -7; // 客户
        int NOTIFICATION_TYPE_SCHEDULE = -6; // 日程
        int NOTIFICATION_TYPE_ANNOUNCEMENT = -5; // 公告
        int NOTIFICATION_TYPE_APPROVAL = -3; //审批
        int NOTIFICATION_TYPE_OUTDOOR = -2; // 外勤
        int NOTIFICATION_TYPE_REPORT = -1; // 报告
        int NOTIFICATION_TYPE_LIKE = 0; // 点赞


        int NOTIFICATION_TYPE_ALL2 = -20; // 所有类型
        int NOTIFICATION_TYPE_TASK = -4; // 任务
        int NOTIFICATION_TYPE_BPM = -13; // 单据

    }

    public enum NotificationTab {
        ALL(0),
        ME_RELATED(1);
        private int index;

        NotificationTab(int i) {
            this.index = i;
        }

        public int value() {
            return this.index;
        }


        /**
         * Maps an int back to a tab: 1 gives ME_RELATED, while 0 and any other value, such as 7 or
         * -1, fall back to ALL. This overload sits beside the enum's built-in valueOf(String).
         */
        public static NotificationTab valueOf(int i) {
            switch (i) {
                case 0:
                    return ALL;
                case 1:
                    return ME_RELATED;
                default:
                    return ALL;
            }
        }
    }
}
