/*
 * Holds one report of the report list as JSON data, and can turn itself into an AssociateData
 * carrying only its id and title.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告列表中的一项
 */
@JsonSerializable
public class ReportListItem implements Serializable {
    public long id;
    /**
     * The type is a long here, while CreateReportModel uses int.
     */
    public long type;
    public String title;
    public String content;
    public String templateName;
    public long createdAt;
    public long createdById;
    public UserMeta createdByIdInfo;
    public List<LabelModel> tagList;
    public ArrayList<CommonFileModel> newAttachments;

    /**
     * The report as an associated item: its id and title.
     */
    public AssociateData toAssociate() {
        AssociateData data = new AssociateData();
        // The numeric id becomes its decimal string, so 42 becomes "42"; tags, attachments and
        // author are not carried over.
        data.id = String.valueOf(id);
        data.title = title;
        return data;
    }
}
