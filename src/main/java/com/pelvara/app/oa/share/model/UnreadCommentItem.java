package com.pelvara.app.oa.share.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment on a share that the user has been told about: the comment, the post it is on and,
 * for a reply, the comment it answers.
 */
@JsonSerializable
public class UnreadCommentItem implements Serializable {
    public long createdAt;
    public UserMeta sourceIdInfo;
    public long objectId;
    public String postShortCut;
    public ArrayList<String> postAttachments;
    public UserMeta postCreatorIdInfo;
    public ArrayList<CommonFileModel> postNewAttachments;
    public String commentContent;
    public ArrayList<String> commentAttachments;
    public ArrayList<CommonFileModel> commentNewAttachments;
    public ArrayList<UserMeta> commentAtUserInfo;
    public ArrayList<UserMeta> commentAtGroupInfo;
    public String commentToContent;
    public ArrayList<String> commentToAttachments;
    public ArrayList<CommonFileModel> commentToNewAttachments;
    public UserMeta commentToUserIdInfo;
    public ArrayList<UserMeta> commentToAtUserInfo;
    public ArrayList<UserMeta> commentToAtGroupInfo;
    public long unread;
    public long commentId;
}
