package com.pelvara.app.oa.report.model;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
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

    /**
     * 抄送范围: 人员进 userScope, 群组和部门进 groupScope
     */
    public void buildScope(List<Long> ids) {
        userScope = new ArrayList<>();
        groupScope = new ArrayList<>();
        split(ids, userScope, groupScope);
    }

    /**
     * 正文里 @ 的人: 人员进 atUser, 群组和部门进 atGroup
     */
    public void buildAtScope(List<Long> ids) {
        atUser = new ArrayList<>();
        atGroup = new ArrayList<>();
        split(ids, atUser, atGroup);
    }

    private static void split(List<Long> ids, List<Long> users, List<Long> groups) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            Contact contact = Contact.fromId(id);
            if (contact.isGroup() || contact.isDepart()) {
                groups.add(id);
            } else if (UserObj.isValidUser(contact)) {
                users.add(id);
            }
        }
    }
}
