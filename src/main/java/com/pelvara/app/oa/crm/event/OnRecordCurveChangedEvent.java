/*
 * Serializable event bundling a selected time, a result type, seven category lists of
 * CrmStatisticsModel and a list of Long contact values. Every list field starts as an empty
 * ArrayList, and the constructor copies each argument in only when ArrayUtils.isNotEmpty accepts
 * it. A rejected argument therefore leaves its field empty, never null. For serialization to
 * succeed, CrmStatisticsModel must itself be serializable.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnRecordCurveChangedEvent implements Serializable{
    public long selectTime;
    public int resultType;
    /**
     * Filled from the regularItems constructor argument.
     */
    public ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();// 外勤数
    public ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();// 工作汇报数
    public ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();// 任务管理数
    public ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();// 日程数
    public ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();// 项目执行数
    public ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<>();// 审批数
    /**
     * Holds Long values, not model objects.
     */
    public ArrayList<Long> contactsModels = new ArrayList<>();

    public OnRecordCurveChangedEvent(long selectTime,
                                     int resultType,
                                     List<CrmStatisticsModel> regularItems,
                                     List<CrmStatisticsModel> outdoorItems,
                                     List<CrmStatisticsModel> reportItems,
                                     List<CrmStatisticsModel> taskItems,
                                     List<CrmStatisticsModel> scheduleItems,
                                     List<CrmStatisticsModel> projectItems,
                                     List<CrmStatisticsModel> approvalItems,
                                     List<Long> contactsModels) {
        this.selectTime = selectTime;
        this.resultType = resultType;
        // Each list is guarded on its own, so one rejected argument does not affect the others.
        if (ArrayUtils.isNotEmpty(regularItems)) {
            this.normalItems.addAll(regularItems);
        }
        if (ArrayUtils.isNotEmpty(outdoorItems)) {
            this.outdoorItems.addAll(outdoorItems);
        }
        if (ArrayUtils.isNotEmpty(reportItems)) {
            this.reportItems.addAll(reportItems);
        }
        if (ArrayUtils.isNotEmpty(taskItems)) {
            this.taskItems.addAll(taskItems);
        }
        if (ArrayUtils.isNotEmpty(scheduleItems)) {
            this.scheduleItems.addAll(scheduleItems);
        }
        if (ArrayUtils.isNotEmpty(projectItems)) {
            this.projectItems.addAll(projectItems);
        }
        if (ArrayUtils.isNotEmpty(approvalItems)) {
            this.approvalItems.addAll(approvalItems);
        }
        if (ArrayUtils.isNotEmpty(contactsModels)) {
            this.contactsModels.addAll(contactsModels);
        }
    }
}
