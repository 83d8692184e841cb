/*
 * Holds one CRM comment, with each field bound to a JSON key by @SerializedName and exposed
 * through plain getters and setters. Setters store the given references as they are, so lists
 * passed in are shared with the caller and not copied. The only derived value is the attachment
 * string turned into a list of entries by getPicUris. Java serialization of an instance works only
 * if the referenced Associations, UserMeta, LikeModel and CommonFileModel objects are serializable
 * too.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.SerializedName;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrmCommentModel implements Serializable {

    /**
     * Fields are package-private, so code in this package can read or set them directly without
     * going through the accessors.
     */
    @SerializedName("associateId")
    String associateId;
    @SerializedName("associations")
    Associations associations;
    /**
     * A single comma-separated string that getPicUris splits into entries, kept apart from the
     * newAttachments list of file models.
     */
    @SerializedName("attachment")
    String attachment;
    @SerializedName("avatarUrl")
    String avatarUrl;
    @SerializedName("content")
    String content;
    @SerializedName("createdAt")
    long createdAt;
    @SerializedName("createdById")
    long createdById;
    @SerializedName("createdByIdInfo")
    UserMeta createdByIdInfo;
    @SerializedName("customerId")
    long customerId;
    @SerializedName("customerIds")
    List<String> customerIds;
    @SerializedName("customerName")
    String customerName;
    @SerializedName("customerNames")
    List<String> customerNames;
    @SerializedName("id")
    long id;
    /**
     * Kept as the raw int from the JSON, not a boolean; this class does not interpret its values.
     */
    @SerializedName("isLike")
    int isLike;
    @SerializedName("likeCount")
    int likeCount;
    @SerializedName("likeList")
    List<LikeModel> likeList;
    @SerializedName("newAttachments")
    List<CommonFileModel> newAttachments;
    @SerializedName("opportunityName")
    String opportunityName;
    @SerializedName("ownerId")
    long ownerId;
    @SerializedName("replyCount")
    int replyCount;
    @SerializedName("senderName")
    String senderName;
    @SerializedName("status")
    int status;
    @SerializedName("subId")
    long subId;
    @SerializedName("subType")
    int subType;


    public String getAssociateId() {
        return associateId;
    }

    public Associations getAssociations() {
        return associations;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getCreatedById() {
        return createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public long getCustomerId() {
        return customerId;
    }

    public List<String> getCustomerIds() {
        return customerIds;
    }

    public String getCustomerName() {
        return customerName;
    }

    public List<String> getCustomerNames() {
        return customerNames;
    }

    public long getId() {
        return id;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<LikeModel> getLikeList() {
        return likeList;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    public String getOpportunityName() {
        return opportunityName;
    }

    public long getOwnerId() {
        return ownerId;
    }

    /**
     * Builds a new mutable list on every call, so callers can change it without affecting the
     * model. A null attachment yields an empty list. Otherwise the string is split on commas with
     * String.split, which drops trailing empty pieces but keeps the others: "a,b," gives [a, b],
     * ",a" gives ["", a], and an empty string gives [""]. Spaces around commas are kept.
     */
    public List<String> getPicUris(){
        List<String> temp = new ArrayList<>();
        if(attachment!=null) {
            temp.addAll(Arrays.asList(attachment.split(",")));
        }
        return temp;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getStatus() {
        return status;
    }

    public long getSubId() {
        return subId;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Setters do no validation or copying; a null string or list is stored as is and returned
     * unchanged by the matching getter.
     */
    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public void setAssociations(Associations associations) {
        this.associations = associations;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerIds(List<String> customerIds) {
        this.customerIds = customerIds;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNames(List<String> customerNames) {
        this.customerNames = customerNames;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeList(List<LikeModel> likeList) {
        this.likeList = likeList;
    }

    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public void setOpportunityName(String opportunityName) {
        this.opportunityName = opportunityName;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
