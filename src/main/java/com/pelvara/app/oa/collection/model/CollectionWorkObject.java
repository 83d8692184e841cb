package com.pelvara.app.oa.collection.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Favourite body of a work item (share, report, task, schedule, outdoor record ...).
 */
@JsonSerializable
public class CollectionWorkObject implements Serializable {
    public String title;
    public String content;
    public String place;
    public String[] attachments;
    public List<CommonFileModel> newAttachments;
    public String poi;
    public String dueDate;
    public String[] principalIds;
    public String endAt;
    public String outdoorType;
}
