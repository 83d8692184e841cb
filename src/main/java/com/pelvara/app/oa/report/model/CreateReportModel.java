/*
 * Request body of a submitted report: its type, template, date, filled template items and
 * recipient ids.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.util.List;

/**
 * 提交的报告: 按模板填写的内容和汇报对象; 标题, 正文, 抄送范围, 附件和关联在 BasicCreateModel 中
 */
@JsonSerializable
public class CreateReportModel extends BasicCreateModel {
    public int type;
    public String templateId;
    public String reportDate;
    public String receiptRequired;
    public String conferenceId;
    /**
     * Holds one ElementModel per filled template item.
     */
    public List<ElementModel> templateFormattedContent;
    public List<Long> reportToIds;
}
