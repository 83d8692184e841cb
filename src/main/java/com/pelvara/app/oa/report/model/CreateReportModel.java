package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 提交的报告: 按模板填写的内容, 汇报对象, 抄送范围, 附件和关联
 */
@JsonSerializable
public class CreateReportModel implements Serializable {
    public String title;
    public String content;
    public String tags;
    public int type;
    public int from;
    public int autoOpen;
    public String templateId;
    public String reportDate;
    public String receiptRequired;
    public String conferenceId;
    public List<ElementModel> templateFormattedContent;
    public List<Long> reportToIds;
    public List<Long> userScope;
    public List<Long> groupScope;
    public List<Long> atUser;
    public List<Long> atGroup;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public RelateModel relate;
    public BasicDetailModel.ElementsObject elementsObject;
}
