package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the announcement list ("announcements/list").
 */
public class AnnounceListItem implements Serializable {
    public String id;
    public String title;
    public String content;
    public String createdAt;
    public String createdById;
    public UserMeta createdByIdInfo;
    public ArrayList<UserMeta> scopeInfo;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public List<LabelModel> tagList;
}
