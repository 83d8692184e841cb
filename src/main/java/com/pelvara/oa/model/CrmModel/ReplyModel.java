/*
 * Holds one reply as parsed by Gson, each field bound by @SerializedName to its JSON key, with
 * plain getters and setters. Attachments come in two forms: attachments is a list of strings and
 * newAttachments is a list of MyFile objects. Both are stored and returned as the same list
 * references.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.dao.MyFile;
import java.util.List;

/**
 * A reply to a CRM follow-up record.
 */
public class ReplyModel extends CrmModel {

    @SerializedName("id")
    private long id;
    /**
     * objectId together with objectType names the object the reply belongs to; both are
     * primitives, so missing keys give 0.
     */
    @SerializedName("objectId")
    private long objectId;
    @SerializedName("objectType")
    private int objectType;
    /**
     * Primitive long, so a reply without replyToId in the JSON reads as 0.
     */
    @SerializedName("replyToId")
    private long replyToId;
    @SerializedName("content")
    private String content;
    @SerializedName("attachments")
    private List<String> attachments;
    /**
     * Gson turns each JSON element of this array into a MyFile; the field is null when the key is
     * missing.
     */
    @SerializedName("newAttachments")
    private List<MyFile> newAttachments;
    /**
     * createdAt and createdById are longs kept as sent, with no unit conversion.
     */
    @SerializedName("createdAt")
    private long createdAt;
    @SerializedName("createdById")
    private long createdById;
    @SerializedName("avatar")
    private String avatar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public long getReplyToId() {
        return replyToId;
    }

    public void setReplyToId(long replyToId) {
        this.replyToId = replyToId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public List<MyFile> getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(List<MyFile> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
