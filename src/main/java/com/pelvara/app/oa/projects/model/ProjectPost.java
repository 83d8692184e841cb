/*
 * Holds one project news post or change-log entry as JSON data: author, time, text, mentions,
 * likes, comments, attachments and the object it relates to.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news post of a project, or a log entry of what changed in it.
 */
@JsonSerializable
public class ProjectPost implements Serializable {

    public String id;
    public String createdById;
    public String createdAt;
    public int commentCount;
    public int likeCount;
    /**
     * Attachments come in two forms: plain strings here, and file models in newAttachments.
     */
    public String[] attachments;
    public String content;
    /**
     * Mentioned users and mentioned groups are kept as separate lists of UserMeta.
     */
    public ArrayList<UserMeta> atUserInfo;
    public ArrayList<UserMeta> atGroupInfo;
    public ArrayList<BasicDetailModel.Liker> likeList;
    public List<CommonFileModel> newAttachments;
    public int version;
    public List<AdditionModel> addition;
    public String oldContent;
    public String title;
    public String objectId;
    public int relatedType;
    public int relatedStatus;
    public String type;
}
