/*
 * Holds one CRM comment with its sender, counters and attachments, in fields that Gson maps from
 * JSON keys of the same names. Each field has a getter and a setter, but getPicUris builds its
 * result from the comma-separated attachment string, not from the picUris field. Implementing
 * Serializable lets a comment go through Java serialization, which also needs the MyFile objects
 * in newAttachments to be serializable whenever that list holds any.
 */
package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.dao.MyFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrmCommentModel implements Serializable {

    @SerializedName("id")
    long id;

    @SerializedName("customerId")
    long customerId;

    @SerializedName("subId")
    long subId;

    @SerializedName("type")
    int type;

    @SerializedName("content")
    String content;

    @SerializedName("createDate")
    long createDate;

    @SerializedName("createBy")
    long createBy;

    @SerializedName("ownerId")
    long ownerId;

    @SerializedName("avatarUrl")
    String avatarUrl;

    /**
     * Without an annotation, Gson still maps this field under the key picUris by default.
     */
    List<String> picUris;

    @SerializedName("senderName")
    String senderName;

    @SerializedName("likeCount")
    int likeCount;

    @SerializedName("replyCount")
    int replyCount;

    /**
     * An int rather than a boolean, so it is read and written as the raw number the JSON carries.
     */
    @SerializedName("isLike")
    int isLike;//是否被赞

    /**
     * Gson maps this under the key attachment, and it is the source that getPicUris splits.
     */
    String attachment;

    @SerializedName("newAttachments")
    List<MyFile> newAttachments;

    @SerializedName("opportunityName")
    String opportunityName;

    @SerializedName("customerName")
    String customerName;

    public long getId() {
        return id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public long getCreateBy() {
        return createBy;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getType() {
        return type;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns a new list on each call, so changing it leaves the model untouched. For attachment
     * "a.jpg,b.jpg" it gives [a.jpg, b.jpg], and for a null attachment it gives an empty list.
     * String.split drops trailing empty pieces, so "a.jpg," yields just [a.jpg].
     */
    public List<String> getPicUris() {
        List<String> list = new ArrayList<>();

        if(attachment != null)
            list.addAll(Arrays.asList(attachment.split(",")));

        return list;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPicUris(List<String> picUris) {
        this.picUris = picUris;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public List<MyFile> getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(List<MyFile> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOpportunityName() {
        return opportunityName;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }
}
